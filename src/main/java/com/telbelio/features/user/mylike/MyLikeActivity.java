/*
 * Shows the user's liked materials in a list with pull-to-refresh, paging on scroll, an edit mode,
 * and empty and network-error views. getLikeMaterialList is the only loader: page 1 from start,
 * refresh or retry replaces the list, while later pages reached by scrolling are appended. The
 * isLoadingMore flag keeps loading to one request at a time. In edit mode the adapter calls back
 * cancelLikeMaterial, which sends a request and, on success, removes the item locally. _noLike and
 * _netError choose which placeholder to show from the adapter's item count.
 */
package com.telbelio.features.user.mylike;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.bean.MaterialBean;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.MaterialListResponse;
import com.telbelio.utils.PreferencesUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MyLikeActivity extends SlidrCustomActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, MyLikeAdapter.OnCancelLikeMaterial {
    @Bind(R.id.action_bar_menu)
    TextView mTvEdit;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * A ViewStub, so making it visible the first time inflates the empty-state layout.
     */
    @Bind(R.id.no_like)
    ViewStub no_like;

    @Bind(R.id.net_error)
    View net_error;

    @Bind(R.id.tv_retry)
    TextView mRetry;

    private LinearLayoutManager mLinearLayoutManager;
    private MyLikeAdapter mAdapter;
    /**
     * Set while a list request is in flight. Scroll paging, refresh and retry all share it, so any
     * of them is ignored while another load is pending.
     */
    private boolean isLoadingMore;
    /**
     * Edit state as last sent to the adapter; the action bar label reads complete while this is
     * true.
     */
    private boolean isEditing;
    /**
     * Next page for scroll paging; it starts at 1 and becomes one past the last requested page
     * that returned responseCode 0.
     */
    private int mPageNow = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylike);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        initCustomActionBar(R.string.mylike);

        swipeRefreshLayout.measure(0, 0);
        swipeRefreshLayout.setRefreshing(true);
        mCompositeSubscription = new CompositeSubscription();
        mAdapter = new MyLikeAdapter(mContext);
        mAdapter.setOnCancelLikeMaterial(this);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        // Requests page 1 while the refresh spinner is already showing; onCompleted or onError
        // hides the spinner.
        getLikeMaterialList(1);

        mTvEdit.setVisibility(View.VISIBLE);
        mTvEdit.setText(R.string.edit);
        mTvEdit.setOnClickListener(onEditClickListener);

        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads from page 1, so a successful response replaces the list.
                getLikeMaterialList(1);
            }
        });
    }

    private View.OnClickListener onEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter gets the new state before isEditing flips. Starting from false, the
            // adapter receives true, the label becomes complete, and isEditing ends as true.
            mAdapter.setEdit(!isEditing);
            if (isEditing) {
                mTvEdit.setText(R.string.edit);
            } else {
                mTvEdit.setText(R.string.complete);
            }
            isEditing = !isEditing;
        }
    };

    @Override
    public void onRefresh() {
        getLikeMaterialList(1);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

            // With 5 visible rows starting at position 12 of 20 items, 17 >= 17, so page mPageNow
            // is requested.
            if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3)) {
                getLikeMaterialList(mPageNow);
            }
        }
    };

    @Override
    public void cancelLikeMaterial(final MaterialBean material) {
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .likeMaterial(PreferencesUtils.getUserId(mContext), material.id, material.subjectId, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // Only responseCode 0 removes the item; other codes and errors leave the
                        // list unchanged.
                        if (baseResponse != null && baseResponse.responseCode == 0) {
                            checkLikeList(material);
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void checkLikeList(MaterialBean mateial) {
        List<MaterialBean> list = mAdapter.getLikeList();
        if (list != null) {
            // The index is read before removal so that notifyItemRemoved gets the row's old
            // position. Both indexOf and remove match by the bean's equals.
            int index = list.indexOf(mateial);
            list.remove(mateial);
            mAdapter.notifyItemRemoved(index);
            // Removing the last item shows the empty view.
            if (list.isEmpty()) {
                _noLike();
            }
        }
    }

    private void getLikeMaterialList(final int pageNow) {
        if (!isLoadingMore) {
            isLoadingMore = true;
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .getLikeMaterialList(PreferencesUtils.getUserId(this), pageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MaterialListResponse>() {
                        @Override
                        public void onCompleted() {
                            // Completion runs after any response, even one with a non-zero
                            // responseCode. The empty view then follows the current item count, and
                            // the error view of an earlier failed load is hidden.
                            isLoadingMore = false;
                            swipeRefreshLayout.setRefreshing(false);
                            net_error.setVisibility(View.GONE);
                            _noLike();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            isLoadingMore = false;
                            swipeRefreshLayout.setRefreshing(false);
                            _netError();
                        }

                        @Override
                        public void onNext(MaterialListResponse response) {
                            if (response != null && response.responseCode == 0) {
                                // A successful page 1 goes through clearAddAll to replace the
                                // list, and later pages are appended.
                                if (pageNow == 1) {
                                    mAdapter.clearAddAll(response.records);
                                } else {
                                    mAdapter.addAll(response.records);
                                }
                                // Computed from the requested page rather than incremented, so a
                                // refresh from page 1 resets scroll paging to page 2.
                                mPageNow = pageNow + 1;
                            }
                        }
                    });
            addSubscription(subscription);
        }
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    private void _noLike() {
        // Reads the adapter's current count, so it must run after items have been added or
        // removed.
        if (mAdapter.getItemCount() == 0) {
            no_like.setVisibility(View.VISIBLE);
        } else {
            no_like.setVisibility(View.GONE);
        }
    }

    private void _netError() {
        // The error view appears only when nothing is listed; a failed load below existing rows
        // hides it instead.
        if (mAdapter.getItemCount() == 0) {
            net_error.setVisibility(View.VISIBLE);
        } else {
            net_error.setVisibility(View.GONE);
        }
    }
}
