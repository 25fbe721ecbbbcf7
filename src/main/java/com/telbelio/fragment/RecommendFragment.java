/*
 * Builds the recommendation home list. On view creation it fires five requests at once and files
 * each typed response into a temporary field as it arrives. Only when all five complete does it
 * push them into the adapter and set the next page to 2. Scrolling near the end loads further
 * pages one at a time. "Change group" clicks refetch unsubscribed subjects or materials. Subscribe
 * actions and the subject-state broadcast update the focus flag of a matching subject in the
 * adapter, and the user-init broadcast reloads everything.
 */
package com.telbelio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.activity.ChannelActivity;
import com.telbelio.activity.SearchActivity;
import com.telbelio.adapter.RecommendAdapter;
import com.telbelio.base.BaseFragment;
import com.telbelio.bean.SubjectBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.interfaces.OnSubscribeListener;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.MaterialsRsp;
import com.telbelio.response.NewSubjectRsp;
import com.telbelio.response.RecommendChoiceResponse;
import com.telbelio.response.RecommendMoreResponse;
import com.telbelio.response.UnSubscribeSubjectResponse;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.PreferencesUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 首页-推荐页面
 */

public class RecommendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnSubscribeListener,
        RecommendAdapter.OnChangeGroupClickListener {
    /**
     * Number of unsubscribed subjects requested, both in the merged load and in the change-group
     * request, which then keeps only the first 3.
     */
    private static final int EVERY_UNSUBSCRIBE_NUM = 6;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.fab)
    FloatingActionButton mFab;
    @Bind(R.id.iv_channel)
    View mChannel;
    @Bind(R.id.iv_search)
    ImageView mSearch;
    @Bind(R.id.net_error)
    View net_error;
    @Bind(R.id.tv_retry)
    View mRetry;

    private LinearLayoutManager mLinearLayoutManager;
    private RecommendAdapter mAdapter;
    /**
     * Lets only one page request run at a time; it is cleared in onNext or onError, because
     * onCompleted of that request does nothing.
     */
    private boolean isLoadingMore;
    /**
     * Next page to fetch: the merged load already fetches page 1 and sets this to 2, and each
     * accepted page adds one.
     */
    private int mPageNow = 1;

    /**
     * 下拉刷新临时数据
     */
    private UnSubscribeSubjectResponse tempUnSubscribeSubjectResponse;
    /**
     * Like the field above, these are only written in handleMergedData and read in the merged
     * onCompleted. A refresh that does not deliver one type reapplies the value kept from an
     * earlier load.
     */
    private RecommendChoiceResponse tempChoiceResponse;
    private RecommendMoreResponse tempMoreResponse;
    private NewSubjectRsp tempFreshResponse;
    private MaterialsRsp tempMaterialResponse;
    private LocalBroadcastManager mLocalBroadcastManager;

    public static RecommendFragment newInstance() {
        RecommendFragment fragment = new RecommendFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        // Binding must come before init, because init dereferences the bound views right away.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backtoTop();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        // The fragment is passed twice because it implements both the subscribe listener and the
        // change-group listener.
        mAdapter = new RecommendAdapter(mContext);
        mAdapter.setListener(this, this);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(onScrollListener);
        swipeRefreshLayout.setRefreshing(true);

        // The button stays hidden until onScrolled sees the list scrolled past position 5 while
        // moving up.
        mFab.hide();

        mChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelActivity.start(mContext);
            }
        });

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(mContext);
            }
        });

        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMergedData();
            }
        });

        // Initial load; the spinner switched on above is switched off by this load's onCompleted
        // or onError.
        getMergedData();

        // Both receivers are unregistered in onDestroyView, so each view registers them once.
        initReceiver();
    }

    private void initReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter filter = new IntentFilter();
        // Receivers of this action read the SUBJECT_ID and SUBJECT_SUBSCRIBE_STATE extras.
        filter.addAction("com.djlchina.action.subject.statechange");
        mLocalBroadcastManager.registerReceiver(mSubjectStatusBroadcastReceiver, filter);
        // 注册通知用户状态变化广播
        IntentFilter userFilter = new IntentFilter();
        userFilter.addAction(BroadcastAction.ACTION_USER_INIT);
        mLocalBroadcastManager.registerReceiver(mUserInitReceiver, userFilter);
    }

    /**
     * 换一批
     */
    @Override
    public void onChangeGroupClick(boolean subject, boolean material) {
        // The subject and material branches run independently. Each flag drops repeat clicks while
        // its request is in flight and is reset on completion or error.
        if (subject && !isChangingSubject) {
            isChangingSubject = true;
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().getUnSubscribedList(
                    PreferencesUtils.getUserId(mContext), EVERY_UNSUBSCRIBE_NUM).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UnSubscribeSubjectResponse>() {
                        @Override
                        public void onCompleted() {
                            isChangingSubject = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            isChangingSubject = false;
                        }

                        @Override
                        public void onNext(UnSubscribeSubjectResponse response) {
                            if (response != null && response.responseCode == 0) {
                                // More than 3 records are needed, and only the first 3 are shown.
                                // For example, 6 returned gives items 0 to 2, while 3 or fewer
                                // leaves the current batch unchanged.
                                if (response.records != null && response.records.size() > 3) {
                                    mAdapter.setNextUnSubscribeList(response.records.subList(0, 3));
                                }
                            }
                        }
                    });
            addSubscription(subscription);
        }
        if (material) {
            if (isChangingMaterial) {
                // This return ends the whole method, which is harmless only because the material
                // branch is the last step.
                return;
            }
            isChangingMaterial = true;
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().getRandomMaterials(
                    PreferencesUtils.getUserId(mContext)).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe(new Subscriber<MaterialsRsp>() {
                @Override
                public void onCompleted() {
                    isChangingMaterial = false;
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    isChangingMaterial = false;
                }

                @Override
                public void onNext(MaterialsRsp response) {
                    if (response != null && response.responseCode == 0) {
                        mAdapter.addMaterials(response.records);
                        // Only adapter position 3 is redrawn instead of the whole list.
                        mAdapter.notifyItemChanged(3);
                    }
                }
            });
            addSubscription(subscription);
        }
    }

    /**
     * Guards for the two change-group requests; they are read and written on the main thread,
     * where the subscribers deliver.
     */
    private boolean isChangingMaterial = false;
    private boolean isChangingSubject = false;
    /**
     * A missing state extra reads as 0; the id and state go to checkSubjectStatus, which ignores
     * an empty id.
     */
    private BroadcastReceiver mSubjectStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String id = intent.getStringExtra("SUBJECT_ID");
                int isfocus = intent.getIntExtra("SUBJECT_SUBSCRIBE_STATE", 0);
                LogUtils.e(TAG, "id >> " + id);
                LogUtils.e(TAG, "isfocus >> " + isfocus);

                checkSubjectStatus(id, isfocus);

            }
        }
    };

    // 用户状态改变广播
    private BroadcastReceiver mUserInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e(TAG, "用户状态改变了");
            // A change of user reloads every section, with the same spinner and error handling as
            // pull-to-refresh.
            getMergedData();
        }
    };

    private void getRecommendList() {
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        String id = PreferencesUtils.getUserId(mContext);
        // The page is captured at request time so onNext can tell whether a merged refresh changed
        // mPageNow in between.
        final int pageNow = mPageNow;
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().getRecommendList(id, pageNow,
                2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Subscriber<RecommendMoreResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // mPageNow is left unchanged, so the next scroll near the end asks for the
                        // same page again.
                        swipeRefreshLayout.setRefreshing(false);
                        isLoadingMore = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(RecommendMoreResponse response) {
                        // Flags are cleared here, even for a dropped or failed response, so
                        // scrolling can trigger the next request.
                        isLoadingMore = false;
                        swipeRefreshLayout.setRefreshing(false);

                        // A refresh that completed meanwhile reset the page, so a page asked for
                        // before it is dropped instead of appended after the new page 1.
                        if (response != null && response.responseCode == 0 && pageNow == mPageNow) {
                            List<SubjectBean> list = response.records;
                            mAdapter.addAll(list);
                            // A null or empty page marks the end of the list; a non-empty one
                            // clears that mark again.
                            if (list == null || list.isEmpty()) {
                                mAdapter.setNoMore(true);
                            } else {
                                mAdapter.setNoMore(false);
                            }
                            // The page only advances when a page has actually been appended.
                            mPageNow++;
                        }
                    }
                });
        addSubscription(subscription);
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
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
            // Loads when the last visible item is within 3 of the end. For example, 2 visible with
            // the first at 15 and 20 items in total gives 17 >= 17, so it loads.
            if (!isLoadingMore && (visibleItemCount + pastVisiblesItems) >= totalItemCount - 3) {
                getRecommendList();
            }

            // Example: with the first visible at 6 and dy < 0 (moving up), the button shows;
            // moving down, or being at positions 0 to 5, hides it.
            if (pastVisiblesItems > 5) {
                if (dy < 0) {
                    if (!mFab.isShown()) {
                        mFab.show();
                    }
                } else {
                    mFab.hide();
                }
            } else {
                mFab.hide();
            }
        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-refresh redoes the full five-part load, not just the first page.
        getMergedData();
    }

    @Override
    public void onSubscribe(final String subjectId, final int isFocus) {
        Subscription subscription =
                RetrofitHelper.getRetrofitHttpClientInstance().focusSubject(PreferencesUtils.getUserId(mContext),
                        subjectId, isFocus).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Subscriber<BaseResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onNext(BaseResponse response) {
                                if (response != null && response.responseCode == 0) {
                                    checkSubjectStatus(subjectId, isFocus);
                                    // 通知频道
                                    BroadcastAction.sendSubjectStatusBroadCastAction(getContext(), subjectId, isFocus);
                                }
                            }
                        });
        addSubscription(subscription);
    }

    private void checkSubjectStatus(String id, int isfocus) {
        // Null or empty ids are ignored.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // Only the adapter's current unsubscribed list is searched. The loop stops at the first
        // matching id and redraws only when the stored state differs, so applying the same state
        // twice redraws once.
        List<SubjectBean> bodyDatas = mAdapter.getCurrentUnSubscribeList();
        for (SubjectBean subjectBean : bodyDatas) {
            if (subjectBean.id.equals(id)) {
                if (subjectBean.isfocus != isfocus) {
                    subjectBean.isfocus = isfocus;
                    mAdapter.notifyDataSetChanged();
                }

                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The manager is only set in initReceiver, so the null check covers a view torn down
        // before init ran.
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mSubjectStatusBroadcastReceiver);
            mLocalBroadcastManager.unregisterReceiver(mUserInitReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels subscriptions held by the adapter itself; requests made here are passed to
        // addSubscription instead.
        if (mAdapter != null && mAdapter.getCompositeSubscription() != null && mAdapter.getCompositeSubscription()
                .hasSubscriptions()) {
            mAdapter.getCompositeSubscription().unsubscribe();
        }

        if (mLocalBroadcastManager != null) {
            // Unregistering a receiver that LocalBroadcastManager no longer holds has no effect,
            // so repeating the onDestroyView step is harmless.
            mLocalBroadcastManager.unregisterReceiver(mSubjectStatusBroadcastReceiver);
            mLocalBroadcastManager.unregisterReceiver(mUserInitReceiver);
        }
    }

    public void backtoTop() {
        LogUtils.e(TAG, "backtoTop");
        // recyclerView is null once the view has been unbound.
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * merge subscribes all five sources at once and emits each response as it arrives, in any
     * order. handleMergedData files them by type, and the adapter is only updated in onCompleted,
     * after every source has completed. If any source fails, onError runs instead; responses that
     * already arrived stay in the temp fields until a later successful load applies them.
     */
    public void getMergedData() {
        swipeRefreshLayout.setRefreshing(true);
        // The error view is hidden while loading, so a retry click hides it immediately.
        net_error.setVisibility(View.GONE);
        String id = PreferencesUtils.getUserId(mContext);
        Observable<UnSubscribeSubjectResponse> window = RetrofitHelper.getRetrofitHttpClientInstance()
                .getUnSubscribedList(id, EVERY_UNSUBSCRIBE_NUM);// 最简单的网络请求一
        Observable<NewSubjectRsp> time = RetrofitHelper.getRetrofitHttpClientInstance().getNewSubject(id,
                2);// 最简单的网络请求二

        Observable<RecommendChoiceResponse> choice = RetrofitHelper.getRetrofitHttpClientInstance()
                .getChoicenessSubject(id, 4, 1);// 最简单的网络请求三
        Observable<RecommendMoreResponse> more = RetrofitHelper.getRetrofitHttpClientInstance().getRecommendList(id,
                1, 2);// 最简单的网络请求四
        Observable<MaterialsRsp> material = RetrofitHelper.getRetrofitHttpClientInstance().getRandomMaterials(id);// 最简单的网络请求五

        Subscription subscription = Observable.merge(window, time, choice, more, material).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.e(TAG, " onCompleted");

                        swipeRefreshLayout.setRefreshing(false);

                        if (tempUnSubscribeSubjectResponse != null) {
                            mAdapter.setUnSubscribeList(tempUnSubscribeSubjectResponse.records);
                        }
                        if (tempFreshResponse != null) {
                            mAdapter.setFreshList(tempFreshResponse.records);
                        }
                        if (tempMaterialResponse != null) {
                            mAdapter.addMaterials(tempMaterialResponse.records);
                        }
                        if (tempChoiceResponse != null) {
                            mAdapter.setEditorList(tempChoiceResponse.records);
                        }
                        if (tempMoreResponse != null) {
                            // The merged load already fetched page 1, so paging continues at 2,
                            // and clearAddAll replaces the list instead of appending.
                            mPageNow = 2;
                            mAdapter.clearAddAll(tempMoreResponse.records);
                        }

                        // One full redraw after all sections are set, since the setters above are
                        // not followed by their own notify calls here.
                        mAdapter.notifyDataSetChanged();
                        net_error.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                        // Decides whether to show the error view from what the adapter already
                        // holds.
                        _netError();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        handleMergedData(response);
                    }
                });
        addSubscription(subscription);
    }

    /**
     * 合并所有主题
     */
    private void handleMergedData(BaseResponse response) {
        // Null responses and types not listed below are dropped; a later response of the same type
        // overwrites the earlier one.
        if (response != null) {
            if (response instanceof UnSubscribeSubjectResponse) {
                tempUnSubscribeSubjectResponse = (UnSubscribeSubjectResponse) response;
            } else if (response instanceof NewSubjectRsp) {
                tempFreshResponse = (NewSubjectRsp) response;
            } else if (response instanceof RecommendChoiceResponse) {
                tempChoiceResponse = (RecommendChoiceResponse) response;
            } else if (response instanceof RecommendMoreResponse) {
                tempMoreResponse = (RecommendMoreResponse) response;
            } else if (response instanceof MaterialsRsp) {
                tempMaterialResponse = (MaterialsRsp) response;
            }
        }
    }

    /**
     * 如果本地有缓存数据，就显示本地数据，否则就显示网络错误提示
     */
    private void _netError() {

        // Existing items stay visible after a failed refresh; the error view with its retry button
        // appears only when the adapter is empty.
        if (mAdapter.getItemCount() > 0) {
            net_error.setVisibility(View.GONE);
        } else {
            net_error.setVisibility(View.VISIBLE);
        }
    }
}
