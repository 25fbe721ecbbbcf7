/*
 * Runs the keyword search for video materials in pages of 10 and feeds each page to
 * SearchMaterialAdapter. Scrolling near the end of the list loads the next page. The keyword is
 * read from the arguments in onAttach. onCreateView then binds the views, and init builds the list
 * and requests page 1. isLoadingMore keeps requests from overlapping. mPageNow moves forward only
 * when a request completes, so a failed page is asked for again on the next trigger. After each
 * completed page, the no-result view is shown if the adapter is still empty.
 */
package com.telbelio.features.search.material;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.BaseFragment;
import com.telbelio.bean.MaterialBean;
import com.telbelio.features.feedback.FeedbackActivity;
import com.telbelio.features.search.SearchFragment;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.utils.PreferencesUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchMaterialFragment extends BaseFragment {
    private String mKeyValue;
    private LinearLayoutManager mLinearLayoutManager;
    private SearchMaterialAdapter mAdapter;
    /**
     * 1-based number of the next page to request; advanced only in onCompleted.
     */
    private int mPageNow = 1;
    /**
     * True while a request is in flight. It is cleared on completion or on error so that a later
     * scroll can start another request.
     */
    private boolean isLoadingMore;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.tv_found)
    TextView mFound;
    @Bind(R.id.viewStub)
    ViewStub viewStub;
    @Bind(R.id.no_search_result)
    View mNoResult;

    public static SearchMaterialFragment instance() {
        return new SearchMaterialFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Without arguments, mKeyValue stays null and is sent as null in the search call.
        if (bundle != null)
            mKeyValue = bundle.getString(SearchFragment.KEY_VALUE, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_material, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        viewStub.inflate();
        // Kept in a field because the scroll listener reads its counts and positions.
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new SearchMaterialAdapter(mContext);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(onScrollListener);
        mFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.start(getContext());
            }
        });
        // The first page is requested as soon as the view is set up, also when the view is made
        // again for the same fragment with a new, empty adapter.
        mPageNow = 1;
        getSearchResult();
    }

    private void getSearchResult() {
        // Drops the call while a request is running, which absorbs the burst of onScrolled calls
        // near the end of the list.
        if (!isLoadingMore) {
            isLoadingMore = true;
            String userId = PreferencesUtils.getUserId(mContext);
            // Asks for 10 results for the stored user id, the keyword and the current page. The
            // work runs on the io scheduler and the callbacks come back on the main thread, so
            // they can touch the adapter and views.
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().searchMaterial(userId, mKeyValue, 10, mPageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<MaterialBean>>() {
                        @Override
                        public void onCompleted() {
                            // Page 1 completing sets mPageNow to 2, so the next trigger asks for
                            // page 2. An empty page also advances the counter.
                            mPageNow++;
                            _noResult();
                            isLoadingMore = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            isLoadingMore = false;
                            // mPageNow is left unchanged, so the next scroll that meets the
                            // threshold retries the same page.
                            alertToast(getString(R.string.net_error));
                        }

                        @Override
                        public void onNext(List<MaterialBean> materialBeen) {
                            mAdapter.addAll(materialBeen);
                        }
                    });
            addSubscription(subscription);
        }
    }

    private void _noResult() {
        // The adapter's count includes the footer, but it is 0 only when there are no result rows,
        // so this checks for "no results at all".
        if (mAdapter.getItemCount() == 0) {
            mNoResult.setVisibility(View.VISIBLE);
        } else {
            mNoResult.setVisibility(View.GONE);
        }
    }

    // Loads the next page when the list is scrolled near its end
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            // With 11 items (10 results plus the footer), 5 children visible and the first one at
            // position 4, 5 + 4 = 9 >= 11 - 3 = 8, so the next page is requested.
            if (!isLoadingMore && (visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3)) {
                getSearchResult();
            }
        }
    };
}
