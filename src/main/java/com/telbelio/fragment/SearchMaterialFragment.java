/*
 * Shows a paged list of material search results for a keyword passed in the fragment arguments,
 * asking for ten items per request as the user scrolls. onAttach reads the keyword, and
 * onCreateView binds the views and calls init, which wires up the list and fetches the first page.
 * The scroll listener and getSearchResult share the isLoadingMore flag and the mPageNow counter,
 * so only one request runs at a time and each completed request moves on to the next page. After
 * each page completes, _noResult shows or hides the empty-results view.
 */
package com.telbelio.fragment;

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
import com.telbelio.activity.FeedbackActivity;
import com.telbelio.adapter.SearchMaterialAdapter;
import com.telbelio.base.BaseFragment;
import com.telbelio.bean.MaterialBean;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.utils.PreferencesUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchMaterialFragment extends BaseFragment {
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.tv_found)
    TextView mFound;
    @Bind(R.id.viewStub)
    ViewStub viewStub;
    @Bind(R.id.no_search_result)
    View mNoResult;

    private LinearLayoutManager mLinearLayoutManager;
    private SearchMaterialAdapter mAdapter;

    /**
     * Page number sent with the next request; it starts at 1 and grows only when a request
     * completes.
     */
    private int mPageNow = 1;
    /**
     * True while a request is in flight; the scroll listener and getSearchResult both check it so
     * loads never overlap.
     */
    private boolean isLoadingMore;
    private String mKeyValue;

    public static SearchMaterialFragment instance() {
        return new SearchMaterialFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without the key gives an empty keyword; with no bundle at all, mKeyValue
            // stays null.
            mKeyValue = bundle.getString(SearchFragment.KEY_VALUE, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_material, container, false);
        // Binding must happen before init, which uses the bound views.
        ButterKnife.bind(this, view);

        init();

        return view;
    }

    private void init() {
        viewStub.inflate();
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new SearchMaterialAdapter(mContext);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(onScrollListener);
        // The new adapter is empty, so loading starts again from the first page.
        mPageNow = 1;

        mFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.start(getContext());
            }
        });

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
                // Example: 5 rows on screen starting at position 6, with 14 items loaded, gives 11
                // >= 11, so the next page is requested.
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
                    .searchMaterial(userId, mKeyValue, 10, mPageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<MaterialBean>>() {
                        @Override
                        public void onCompleted() {
                            // Because the page only advances on completion, a failed page is
                            // requested again with the same number on a later scroll.
                            ++mPageNow;
                            _noResult();
                            isLoadingMore = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            isLoadingMore = false;
                            // Clearing the flag lets a later scroll request the same page again.
                            alertToast(getString(R.string.net_error));
                        }

                        @Override
                        public void onNext(List<MaterialBean> materialBeen) {
                            // Each page is appended to the adapter, so the list builds up across
                            // requests.
                            mAdapter.addAll(materialBeen);
                        }
                    });

            addSubscription(subscription);
        }
    }

    private void _noResult() {
        // Checks the total across all loaded pages, so an empty later page leaves earlier results
        // visible.
        if (mAdapter.getItemCount() == 0) {
            mNoResult.setVisibility(View.VISIBLE);
        } else {
            mNoResult.setVisibility(View.GONE);
        }
    }
}
