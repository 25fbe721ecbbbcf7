/*
 * Lists subjects matching a search keyword and loads them page by page as the user scrolls. The
 * keyword comes from the fragment arguments in onAttach, and creating the view wires the adapter
 * and scroll listener and then requests the first page. Each page request is guarded by
 * isLoadingMore so only one runs at a time, and the page number advances only when a request
 * completes. Subscribe taps from the adapter go to the server; after a success, the matching bean
 * is updated in place and a broadcast is sent.
 */
package com.telbelio.features.search.subject;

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
import com.telbelio.base.BaseFragment;
import com.telbelio.bean.SubjectBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.features.feedback.FeedbackActivity;
import com.telbelio.features.search.SearchFragment;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.listener.OnSubscribeListener;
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
    /**
     * True while a page request is in flight; it blocks both scroll-triggered and direct requests.
     */
    private boolean isLoadingMore;
    /**
     * Pages are 1-based, and each request asks for 10 subjects.
     */
    private int mPageNow = 1;
    private String mKeyValue;
    private SearchSubjectAdapter mAdapter;

    public static SearchSubjectFragment instance() {
        return new SearchSubjectFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Without arguments mKeyValue stays null; with arguments but no keyword it is empty.
        if (bundle != null) mKeyValue = bundle.getString(SearchFragment.KEY_VALUE, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_subject, container, false);
        ButterKnife.bind(this, view);

        init();

        return view;
    }

    private void init() {
        // A ViewStub can be inflated only once. This runs once per freshly inflated layout, so
        // each new view has its own stub to inflate.
        viewStub.inflate();
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new SearchSubjectAdapter(mContext);
        mAdapter.setOnSubscribeListener(this);
        recyclerView.setAdapter(mAdapter);

        mFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackActivity.start(getContext());
            }
        });
        recyclerView.addOnScrollListener(onScrollListener);
        // A view made again for the same fragment has a new, empty adapter, so paging starts over.
        mPageNow = 1;
        getSearchResult();
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

            // Loads more when the last visible row is within three of the end. totalItemCount
            // includes the footer: with 10 subjects it is 11, so a first visible position of 2
            // plus 6 visible children gives 8, which reaches 11 - 3 and starts a request.
            if (!isLoadingMore && (visibleItemCount + pastVisiblesItems >= totalItemCount - 3)) {
                getSearchResult();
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
                            // Only a completed request moves to the next page; after an error
                            // mPageNow stays the same, so the next scroll retries that page.
                            mPageNow++;
                            isLoadingMore = false;
                            // After each completed page, the no-result view is shown or hidden to
                            // match the list.
                            _noResult();
                        }

                        @Override
                        public void onError(Throwable e) {
                            isLoadingMore = false;
                            alertToast(getString(R.string.net_error));
                        }

                        @Override
                        public void onNext(List<SubjectBean> list) {
                            mAdapter.addAll(list);
                        }
                    });
            addSubscription(subscription);
        }
    }

    private void _noResult() {
        // The adapter reports 0 only when no subject has been loaded, because the footer is
        // counted only alongside items.
        if (mAdapter.getItemCount() == 0) {
            mNoResult.setVisibility(View.VISIBLE);
        } else {
            mNoResult.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubscribe(final String subjectId, final int status) {
        // status is the value the subject should take, 1 to subscribe or 0 to unsubscribe, as sent
        // by the adapter.
        String userId = PreferencesUtils.getUserId(mContext);

        Subscription s = RetrofitHelper.getRetrofitHttpClientInstance()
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
                    public void onNext(SubscribeSubjectResponse response) {
                        // Only a non-null response with code 0 counts as success; other codes and
                        // errors leave the list as it is.
                        if (response != null && response.responseCode == 0) {
                            check(subjectId, status);
                            BroadcastAction.sendUserInitBroadcastReceiver(mContext);
                        }
                    }
                });
        addSubscription(s);
    }


    /**
     * 同步数据
     */
    private void check(String id, int isFocus) {
        // Updates the first bean whose id matches and stops there. An empty id or no match changes
        // nothing, and a bean already holding isFocus is not redrawn.
        if (!TextUtils.isEmpty(id)) {
            List<SubjectBean> list = mAdapter.getList();
            for (SubjectBean subject: list) {
                if (subject.id.equals(id)) {
                    if (subject.isfocus != isFocus) {
                        subject.isfocus = isFocus;
                        // Redraws the whole list so the bound subscribe icon switches.
                        mAdapter.notifyDataSetChanged();
                    }
                return;
                }
            }
        }
    }
}
