/*
 * Shows the user's subscription feed in a pull-to-refresh list that loads more pages as the user
 * scrolls. A full load runs on creation, on pull, on a retry tap and on either local broadcast. It
 * requests the user's subscribed subjects and page 1 of the feed together, stashes each response
 * as it arrives, and applies both to the adapter only when both requests have finished. Scrolling
 * near the end then requests page mPageNow, which a full load resets to 2 and each successful page
 * advances. The swipe spinner state is shared: while it shows, scrolling requests no page.
 */
package com.telbelio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.activity.ChannelActivity;
import com.telbelio.adapter.SubscribeAdapter;
import com.telbelio.base.BaseFragment;
import com.telbelio.bean.MaterialBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.MySubscribeRsp;
import com.telbelio.response.SubscribeResponse;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.PreferencesUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubscribeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.tv_found)
    View mFound;
    @Bind(R.id.tv_retry)
    View mRetry;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.net_error)
    View net_error;
    @Bind(R.id.no_subscribe)
    View no_subscribe;
    private LocalBroadcastManager mLocalBroadcastManager;
    private SubscribeAdapter mAdapter;
    /**
     * Kept so the scroll listener can read the visible positions and item count from it.
     */
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True while a paging request is in flight. It stops getSubscribeList from starting a second
     * request, since onScrolled fires many times while the list is near its end.
     */
    private boolean isLoadingMore;
    /**
     * Next feed page that scrolling requests. It starts at 1, becomes 2 after a full load and
     * rises by one after each successful page.
     */
    private int mPageNow = 1;
    /**
     * Latest page-1 feed and subscribed-subject responses from a full load, held until both
     * requests complete. A later load overwrites them.
     */
    private SubscribeResponse tempSubscribeRsp;
    private MySubscribeRsp tempMySubscribeRsp;

    public static SubscribeFragment newInstance() {
        return new SubscribeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before the receivers are registered and before init, because the
        // receivers and the first load both touch the bound views and the adapter.
        View view = inflater.inflate(R.layout.fragment_subscribe, container, false);
        ButterKnife.bind(this, view);
        registerReceiver();
        init();
        return view;
    }

    private void initViews() {
        // Shows the spinner at once, since init starts the first full load right after this.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new SubscribeAdapter(mContext);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        // Retry reruns the whole merged load, not only the paging request.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMergedData();
            }
        });


        mFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelActivity.start(mContext);
            }
        });
    }

    /**
     * initViews must come first, because getMergedData uses swipeRefreshLayout and its completion
     * handler fills mAdapter.
     */
    private void init() {
        initViews();
        getMergedData();
    }

    /**
     * A pull reloads both lists from page 1, replacing the pages that scrolling has added.
     */
    @Override
    public void onRefresh() {
        getMergedData();
    }

    // loads the next page once the list is scrolled to within 3 items of its end
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

            // This runs on every scroll event. Example: 10 items, first visible position 4, 3
            // visible gives 4+3=7 >= 10-3, so the next page loads. No page is asked for while the
            // page-1 reload runs (spinner showing), or its items would follow the reloaded list.
            if (!swipeRefreshLayout.isRefreshing() && (visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3)) {
                getSubscribeList(mPageNow);
            }
        }
    };

    /**
     * Requests one feed page and appends it to the adapter. The call is ignored while an earlier
     * page request is still running.
     */
    private void getSubscribeList(int pageNow) {
        if (!isLoadingMore) {
            isLoadingMore = true;
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .getSubscribeList(PreferencesUtils.getUserId(mContext), pageNow).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SubscribeResponse>() {
                        @Override
                        public void onCompleted() {
                            // Both completion and error clear the spinner and the flag, so the
                            // next scroll near the end can request again.
                            swipeRefreshLayout.setRefreshing(false);
                            isLoadingMore = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                            isLoadingMore = false;
                        }

                        @Override
                        public void onNext(SubscribeResponse response) {
                            // Only a success code advances the page. For example, mPageNow 2
                            // becomes 3 after page 2 arrives, while any other code leaves it at 2,
                            // so the next scroll asks for the same page again.
                            if (null != response && response.responseCode == 0) {
                                mPageNow++;
                                List<MaterialBean> list = response.records;
                                mAdapter.addAll(list);
                                // An empty or missing page marks the end of the list, and a
                                // non-empty page clears that mark.
                                if (list == null || list.isEmpty()) {
                                    mAdapter.setNoMore(true);
                                } else {
                                    mAdapter.setNoMore(false);
                                }
                            }
                        }
                    });
            addSubscription(subscription);
        }
    }

    /**
     * Both actions trigger a full reload. Each gets its own filter and receiver.
     */
    private void registerReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastAction.ACTION_USER_INIT);
        mLocalBroadcastManager.registerReceiver(mUserInitReceiver, intentFilter);
        IntentFilter intentFilterSubject = new IntentFilter();
        intentFilterSubject.addAction("com.djlchina.action.subject.statechange");
        mLocalBroadcastManager.registerReceiver(mSubjectReceiver, intentFilterSubject);
    }

    private BroadcastReceiver mUserInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e(TAG, "User Update");
            getMergedData();
        }
    };

    private BroadcastReceiver mSubjectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e(TAG, "Subject  Update");
            getMergedData();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is set only once onCreateView has run, so this check covers a fragment
        // destroyed before its view was created.
        if (null != mLocalBroadcastManager){
            mLocalBroadcastManager.unregisterReceiver(mUserInitReceiver);
            mLocalBroadcastManager.unregisterReceiver(mSubjectReceiver);
        }
    }

    public void backtoTop() {
        LogUtils.e(TAG,"backtoTop");
        // recyclerView is null until onCreateView has bound it.
        if (null != recyclerView) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public void getMergedData() {
        // Shows the spinner and hides the error view before the requests start.
        swipeRefreshLayout.setRefreshing(true);
        net_error.setVisibility(View.GONE);
        String userId = PreferencesUtils.getUserId(mContext);
        Observable<MySubscribeRsp> observable1 = RetrofitHelper.getRetrofitHttpClientInstance()
                .getMySubscribe(userId, 1);
        Observable<SubscribeResponse> observable2 = RetrofitHelper.getRetrofitHttpClientInstance()
                .getSubscribeList(userId, 1);
        // merge subscribes to both requests at once and emits each response as it arrives, in no
        // fixed order. The responses are therefore stashed in onNext and applied only in
        // onCompleted, which runs after both requests have finished.
        Subscription subscription = Observable.merge(observable1, observable2).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);

                        if (tempSubscribeRsp != null) {
                            // clearAddAll replaces the list with page 1, so pages added by
                            // scrolling are dropped.
                            mAdapter.clearAddAll(tempSubscribeRsp.records);
                        }
                        if (tempMySubscribeRsp != null)
                            mAdapter.setMySubscribe(tempMySubscribeRsp.records);
                        // Runs after the adapter update, so the empty check sees the new item
                        // count.
                        _noSubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // merge stops at the first failing request, so nothing from this load
                        // reaches the adapter. _netError then leaves any list already shown in
                        // place.
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                        _netError();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        handleMergedData(response);
                    }
                });

        addSubscription(subscription);
    }

    private void handleMergedData(BaseResponse response) {
        // Sorts each merged response into its slot by type. A null response is skipped, which
        // leaves the value from the previous load in place. The page reset happens whatever the
        // feed response's responseCode is.
        if (null != response) {
            if (response instanceof MySubscribeRsp) {
                tempMySubscribeRsp = (MySubscribeRsp) response;
            } else if (response instanceof SubscribeResponse) {
                tempSubscribeRsp = (SubscribeResponse) response;
                // page 1 is loaded, further loading continues with page 2
                mPageNow = 2;
            }
        }
    }

    /**
     * network error
     */
    private void _netError() {
        // The error view appears only over an empty list. When items are showing, the list stays
        // visible and the error view is hidden. The empty view is hidden in both cases.
        no_subscribe.setVisibility(View.GONE);
        if (mAdapter.getItemCount() > 0) {
            net_error.setVisibility(View.GONE);
        } else {
            net_error.setVisibility(View.VISIBLE);
        }
    }

    /**
     * no subscribed content
     */
    private void _noSubscribe() {
        // The error view is always hidden here, and the empty view shows only when the load left
        // the adapter with no items.
        net_error.setVisibility(View.GONE);
        if (mAdapter.getItemCount() > 0) {
            no_subscribe.setVisibility(View.GONE);
        } else {
            no_subscribe.setVisibility(View.VISIBLE);
        }
    }

}
