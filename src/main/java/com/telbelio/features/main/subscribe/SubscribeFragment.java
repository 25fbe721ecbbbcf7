/*
 * Shows the subscription feed: on view creation it binds views, listens for a local user-init
 * broadcast and loads all data. getMergedData runs three requests together (subscribed subjects,
 * first material page and media subjects). handleMergedData stores each response by type, and the
 * adapter gets them only when all three have completed. Scrolling near the end calls
 * getSubscribeList for more pages. mPageNow and isLoadingMore are shared between the two loaders,
 * so paging resumes at page 2 after a full reload. Subscribe taps in the media strip arrive
 * through onSubscribe, which updates the matching entry once the server accepts.
 */
package com.telbelio.features.main.subscribe;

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
import com.telbelio.base.BaseFragment;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.features.channel.ChannelActivity;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.MaterialListResponse;
import com.telbelio.response.MediaResponse;
import com.telbelio.response.SubjectListResponse;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.PreferencesUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubscribeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnSubscribeListener {
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.net_error)
    View net_error;
    @Bind(R.id.tv_retry)
    View mRetry;
    @Bind(R.id.no_subscribe)
    View no_subscribe;
    @Bind(R.id.tv_found)
    View mFound;
    private SubscribeAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Next material page to fetch; page 1 comes from getMergedData, which sets this to 2.
     */
    private int mPageNow = 1;
    /**
     * True while a paging request is in flight; it blocks further scroll-triggered requests until
     * that request completes or fails.
     */
    private boolean isLoadingMore;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Last responses collected by getMergedData; they persist between reloads and reach the
     * adapter only in onCompleted.
     */
    private SubjectListResponse _mySubscribeRsp;
    private MediaResponse _mediaRsp;
    private MaterialListResponse _materialRsp;

    public static SubscribeFragment newInstance() {
        SubscribeFragment subscribeFragment = new SubscribeFragment();
        return subscribeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe, container, false);
        ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView.
        registerReceiver();
        init();
        return view;
    }

    private void initViews() {
        // Shows the spinner before the first load, since init calls getMergedData right after
        // this.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new SubscribeAdapter(mContext, this);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(scrollListener);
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

    private void init() {
        initViews();
        getMergedData();
    }

    @Override
    public void onRefresh() {
        getMergedData();
    }

    private void getSubscribeList(final int pageNow) {
        // Scroll events fire repeatedly, so this guard allows one page request at a time; the flag
        // is cleared in both onCompleted and onError.
        if(isLoadingMore) return;
        isLoadingMore = true;
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .getSubscribeList(PreferencesUtils.getUserId(mContext), pageNow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MaterialListResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                        isLoadingMore =false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                        isLoadingMore =false;
                    }

                    @Override
                    public void onNext(MaterialListResponse response) {
                        // pageNow was captured when the request started, so comparing it with
                        // mPageNow tells whether this page is still the one expected.
                        if (response == null || response.responseCode != 0 || pageNow != mPageNow) return;
                        // The page advances only when responseCode is 0. A failed or rejected page
                        // is requested again on the next scroll. A page that the merged load has
                        // overtaken (it set mPageNow to 2) is dropped.
                        mPageNow++;
                        List<MaterialBean> list = response.records;
                        mAdapter.addAll(list);
                    }
                });
        addSubscription(subscription);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            // Loads the next page once the last visible row is within 3 rows of the end: 5 visible
            // rows starting at row 10, out of 18 rows, gives 15 >= 15.
            if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3)) {
                getSubscribeList(mPageNow);
            }
        }
    };

    private void registerReceiver() {
        // Every ACTION_USER_INIT broadcast sent through this local manager triggers a full reload
        // through getMergedData.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastAction.ACTION_USER_INIT);
        mLocalBroadcastManager.registerReceiver(mUserInitReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null only if registerReceiver never ran in onCreateView.
        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.unregisterReceiver(mUserInitReceiver);
    }

    private BroadcastReceiver mUserInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e(TAG, "User Update");
            getMergedData();
        }
    };

    public void backtoTop() {
        LogUtils.e(TAG, "backtoTop");
        // recyclerView stays null until ButterKnife binds it in onCreateView, so earlier calls do
        // nothing.
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    public void getMergedData() {
        // Hides the network error during the reload; _netError or _noSubscribe decides what shows
        // afterwards.
        swipeRefreshLayout.setRefreshing(true);
        net_error.setVisibility(View.GONE);
        String uid= PreferencesUtils.getUserId(mContext);
        Observable<SubjectListResponse> observable1 = RetrofitHelper.getRetrofitHttpClientInstance().getMySubscribe(uid, null, 1);
        Observable<MaterialListResponse> observable2 = RetrofitHelper.getRetrofitHttpClientInstance().getSubscribeList(uid, 1);
        Observable<MediaResponse> observable3 = RetrofitHelper.getRetrofitHttpClientInstance().getWeMediaSubject(uid);
        // merge emits responses in arrival order, not request order, so handleMergedData sorts
        // each one by type. If any of the three requests fails, merge ends in onError and none of
        // the collected responses is applied.
        Subscription subscription = Observable.merge(observable1, observable2, observable3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        swipeRefreshLayout.setRefreshing(false);
                        // A response stored by an earlier reload is applied again when this reload
                        // did not replace it, for example after a rejected material page.
                        if (_materialRsp != null) mAdapter.clearAddAll(_materialRsp.records);
                        if (_mySubscribeRsp != null) mAdapter.setMySubscribe(_mySubscribeRsp.records);
                        if (_mediaRsp != null) mAdapter.setWeMedia(_mediaRsp.records);
                        // Runs after the adapter is filled because it decides by getItemCount,
                        // which is 0 unless both subjects and materials are present.
                        _noSubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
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
        if (response == null) return;
        if (response instanceof SubjectListResponse) {
            _mySubscribeRsp = (SubjectListResponse) response;
        } else if (response instanceof MaterialListResponse) {
            // A rejected page changes neither the list nor the page.
            if (response.responseCode != 0) return;
            _materialRsp = (MaterialListResponse) response;
            // Page 1 arrived with this response, so scroll paging continues with page 2.
            mPageNow = 2;
        } else if (response instanceof MediaResponse) {
            _mediaRsp = (MediaResponse) response;
        }
    }

    private void _netError() {
        no_subscribe.setVisibility(View.GONE);
        // The error view shows only when nothing is listed; if rows are already on screen, a
        // failed reload keeps them and shows no error.
        if (mAdapter.getItemCount() > 0) {
            net_error.setVisibility(View.GONE);
        } else {
            net_error.setVisibility(View.VISIBLE);
        }
    }

    private void _noSubscribe() {
        net_error.setVisibility(View.GONE);
        // An empty adapter means no subjects or no materials; 0 subjects with 10 materials still
        // shows the no-subscribe view.
        if (mAdapter.getItemCount() > 0) {
            no_subscribe.setVisibility(View.GONE);
        } else {
            no_subscribe.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSubscribe(final String subjectId, final int status) {
        String uid=PreferencesUtils.getUserId(mContext);
        // status is the state requested by the adapter: 1 to subscribe, 0 to unsubscribe.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().focusSubject(uid, subjectId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseResponse responsed) {
                        // Only responseCode 0 changes the matching media entry's flag in place and
                        // redraws the strip. On error or a rejected request the icon keeps its
                        // old state.
                        if (responsed == null || responsed.responseCode != 0) return;
                        List<SubjectBean> list = mAdapter.getMediaList();
                        for (SubjectBean subject : list) {
                            // equals is called on subjectId, so it must be non-null here; break
                            // stops at the first matching entry.
                            if (subjectId.equals(subject.id)) {
                                subject.isfocus = status;
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }
}
