/*
 * Shows paged subject search results for a keyword from the fragment arguments, and lets the user
 * follow or unfollow a subject from each row. Paging relies on the shared isLoadingMore flag and
 * mPageNow counter: the first page loads in init, and the scroll listener asks for the next ten
 * whenever the end comes near and no request is running. The adapter calls back into onSubscribe,
 * which sends the new status to the server and, on success, updates the matching row through check
 * and broadcasts the change.
 */
package com.telbelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.activity.FeedbackActivity;
import com.telbelio.adapter.SearchSubjectAdapter;
import com.telbelio.base.BaseFragment;
import com.telbelio.bean.SubjectBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.interfaces.OnSubscribeListener;
import com.telbelio.response.SubscribeSubjectResponse;
import com.telbelio.utils.PreferencesUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchSubjectFragment extends BaseFragment implements OnSubscribeListener {
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.tv_found)
    TextView mFound;
    @Bind(R.id.viewStub)
    ViewStub viewStub;
    @Bind(R.id.no_search_result)
    View mNoResult;

    private LinearLayoutManager mLinearLayoutManager;
    private SearchSubjectAdapter mAdapter;

    /**
     * Next page to request, starting at 1; only a completed request moves it forward.
     */
    private int mPageNow = 1;
    /**
     * Guards against starting a second request while one is still in flight.
     */
    private boolean isLoadingMore;
    private String mKeyValue;

    public static SearchSubjectFragment instance() {
        return new SearchSubjectFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields an empty keyword; a null bundle leaves mKeyValue null.
            mKeyValue = bundle.getString(SearchFragment.KEY_VALUE, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_subject, container, false);
        // Fields must be bound before init runs, since init uses all four views.
        ButterKnife.bind(this, view);

        init();

        return view;
    }

    private void init() {
        viewStub.inflate();
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new SearchSubjectAdapter(mContext);
        // Registering this fragment lets row actions reach onSubscribe.
        mAdapter.setOnSubscribeListener(this);
        recyclerView.setAdapter(mAdapter);

        mFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.start(getContext());
            }
        });

        recyclerView.addOnScrollListener(onScrollListener);
        getSearchResult();
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            // Load the next page when within 3 items of the end
            if (!isLoadingMore) {
                // Example: with 20 items loaded, 7 on screen and the first visible at position 10,
                // 17 >= 17 triggers the next page.
                if (visibleItemCount + pastVisiblesItems >= totalItemCount - 3) {
                    getSearchResult();
                }
            }
        }
    };

    private void getSearchResult() {
        if (!isLoadingMore) {
            isLoadingMore = true;
            String userId = PreferencesUtils.getUserId(mContext);
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .searchSubject(userId, mKeyValue, 10, mPageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<SubjectBean>>() {
                        @Override
                        public void onCompleted() {
                            // The page advances only here, so after an error the same page is
                            // requested again later.
                            ++mPageNow;
                            isLoadingMore = false;
                            _noResult();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failure just clears the flag and leaves the list as it was.
                            isLoadingMore = false;
                        }

                        @Override
                        public void onNext(List<SubjectBean> subjectBeen) {
                            // Results are appended, building one list across pages.
                            mAdapter.addAll(subjectBeen);
                        }
                    });

            addSubscription(subscription);
        }
    }

    private void _noResult() {
        // Checks the total across all loaded pages, so an empty later page keeps earlier rows
        // visible.
        if (mAdapter.getItemCount() == 0) {
            mNoResult.setVisibility(View.VISIBLE);
        } else {
            mNoResult.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubscribe(final String subjectId, final int status) {
        String userId = PreferencesUtils.getUserId(mContext);
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .focusSubject(userId, subjectId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubscribeSubjectResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(SubscribeSubjectResponse subscribeSubjectResponse) {
                        // A responseCode of 0 counts as success; any other code or a null response
                        // leaves the row unchanged and sends no broadcast.
                        if (subscribeSubjectResponse != null && subscribeSubjectResponse.responseCode == 0) {
                            check(subjectId, status);
                            BroadcastAction.sendSubjectStatusBroadCastAction(mContext, subjectId, status);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Finds the first loaded subject with a matching ID and sets its isfocus to the new status,
     * refreshing the list only if the value changed. For example, a subject with isfocus 0 given
     * status 1 becomes 1 and triggers notifyDataSetChanged, while a repeat call with 1 changes
     * nothing.
     */
    private void check(String id, int isFocus) {
        // An empty or null ID skips the search entirely.
        if (!TextUtils.isEmpty(id)) {
            List<SubjectBean> list = mAdapter.getList();
            for (SubjectBean subjectBean : list) {
                if (subjectBean.id.equals(id)) {
                    if (subjectBean.isfocus != isFocus) {
                        subjectBean.isfocus = isFocus;
                        mAdapter.notifyDataSetChanged();
                    }
                    // The scan stops at the first match, so any later entry with the same ID is
                    // left untouched.
                    break;
                }
            }
        }
    }
}
