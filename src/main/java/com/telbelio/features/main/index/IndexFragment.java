/*
 * Shows the home recommendation feed: a RecyclerView driven by IndexAdapter. On start and on
 * pull-to-refresh it is filled by five requests merged into one stream, and it grows by paged
 * recommendation loads as the user nears the end. handleMergedData parks each merged reply in a
 * typed field, and all of them are pushed into the adapter together only when the whole merge
 * completes; any error instead stops the spinner and shows the error view if nothing is listed
 * yet. The adapter calls back to swap unsubscribed subjects or random materials and to follow a
 * subject, and the result is mirrored in the local list. mPageNow and isLoadingMore tie the
 * refresh and paging paths together.
 */
package com.telbelio.features.main.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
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
import com.telbelio.base.BaseFragment;
import com.telbelio.bean.SubjectBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.features.channel.ChannelActivity;
import com.telbelio.features.search.SearchActivity;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.response.AdScheduleRsp;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.MaterialListResponse;
import com.telbelio.response.RecommendChoiceResponse;
import com.telbelio.response.RecommendMoreResponse;
import com.telbelio.response.SubjectListResponse;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.PreferencesUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 推荐列表
 */
public class IndexFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnSubscribeListener, IndexAdapter.OnChangeGroupClickListener {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    private IndexAdapter mAdapter;

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.fab)
    FloatingActionButton mFab;
    private LinearLayoutManager mLinearLayoutManager;

    @Bind(R.id.iv_channel)
    View mChannel;
    @Bind(R.id.iv_search)
    ImageView mSearch;
    @Bind(R.id.net_error)
    View net_error;

    @Bind(R.id.tv_retry)
    View mRetry;

    /**
     * Next recommendation page to request. getMergedData sets it to 2 after loading page 1, and a
     * successful getRecommendList advances it by one.
     */
    private int mPageNow = 1;

    public IndexFragment() {
    }

    public static IndexFragment newInstance() {
        IndexFragment fragment = new IndexFragment();
        return fragment;
    }

    /**
     * True while a getRecommendList request is running. Both the scroll listener and
     * getRecommendList check it, so only one page request is in flight at a time.
     */
    private boolean isLoadingMore;
    /**
     * Number of unsubscribed subjects requested, both in the merged load and in the swap-batch
     * request.
     */
    private static final int EVERY_UNSUBSCRIBE_NUM = 6;
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Loads the next page once the last visible item is within three of the end. For
            // example, 5 visible items starting at position 10 with 18 items in total gives 15 >=
            // 15, so a request starts.
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();


            if (!isLoadingMore) {
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 3) {
                    getRecommendList();
                }
            }

            // The back-to-top button appears only when the first visible item is past position 5
            // and the user scrolls up (negative dy). Scrolling down or being near the top hides
            // it.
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
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        // Binding must come before init, because init uses the bound fields.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backtoTop();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new IndexAdapter(mContext);
        mAdapter.setListener(this, this);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(onScrollListener);
        // The spinner is turned on before the first load; both the completion and error callbacks
        // in getMergedData turn it off.
        swipeRefreshLayout.setRefreshing(true);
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
                // Retry reruns the whole merged load, not just the failed part.
                getMergedData();
            }
        });

        getMergedData();
    }

    /**
     * Each flag blocks a second request of its kind until the current one completes or fails.
     */
    private boolean isChangingMaterial = false;
    private boolean isChangingSubject = false;

    /**
     * The subject flag fetches a new batch of unsubscribed subjects, and the material flag fetches
     * new random materials. If subject is true while a subject request is still running, the early
     * return also skips the material branch.
     */
    @Override
    public void onChangeGroupClick(boolean subject, boolean material) {
        //订阅
        if (subject) {
            if (isChangingSubject) {
                return;
            }
            isChangingSubject = true;
            Subscription subscription = RetrofitHelper
                    .getRetrofitHttpClientInstance()
                    .getUnSubscribedList(PreferencesUtils.getUserId(mContext), EVERY_UNSUBSCRIBE_NUM)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SubjectListResponse>() {
                        // The flag is cleared on completion or error whatever the reply's code, so
                        // a rejected reply still allows the next tap.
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
                        public void onNext(SubjectListResponse subjectListResponse) {
                            // Only a reply with more than three records is used, and only its
                            // first three are shown. Six records yield items 0 to 2, while exactly
                            // three leave the current list unchanged.
                            if (subjectListResponse != null
                                    && subjectListResponse.responseCode == 0
                                    && subjectListResponse.records != null
                                    && subjectListResponse.records.size() > 3) {
                                //释放原集合，换一批非订阅专题组
                                mAdapter.setNextUnSubscribeList(subjectListResponse.records.subList(0, 3));
                            }
                        }
                    });
            addSubscription(subscription);
        }
        //换一批
        if (material) {
            if (isChangingMaterial) {
                return;
            }
            isChangingMaterial = true;
            Subscription subscription = RetrofitHelper
                    .getRetrofitHttpClientInstance()
                    .getRandomMaterials(PreferencesUtils.getUserId(mContext))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MaterialListResponse>() {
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
                        public void onNext(MaterialListResponse response) {
                            if (response != null && response.responseCode == 0) {
                                mAdapter.setMaterials(response.records);
                                // Only adapter position 2 is redrawn after the materials are
                                // replaced.
                                mAdapter.notifyItemChanged(2);
                            }
                        }
                    });
            addSubscription(subscription);
        }
    }

    /**
     * The page advances only on responseCode 0. A non-zero code clears the flag and stops the
     * spinner, but the same page is requested next time. A page that a refresh has overtaken (the
     * refresh reset mPageNow) is dropped.
     */
    private void getRecommendList() {
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        final int page = mPageNow;

        String userId = PreferencesUtils.getUserId(mContext);
        Subscription subscription = RetrofitHelper
                .getRetrofitHttpClientInstance()
                .getRecommendList(userId, page, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RecommendMoreResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the flag is cleared, so the next scroll can retry the same
                        // page.
                        swipeRefreshLayout.setRefreshing(false);
                        isLoadingMore = false;
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(RecommendMoreResponse recommendMoreResponse) {
                        // The flag and the spinner are cleared on every reply, whether or not it
                        // succeeded.
                        isLoadingMore = false;
                        swipeRefreshLayout.setRefreshing(false);
                        if (recommendMoreResponse != null
                                && recommendMoreResponse.responseCode == 0 && page == mPageNow) {
                            List<SubjectBean> list = recommendMoreResponse.records;
                            mAdapter.addAll(list);
                            mPageNow++;
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public void onRefresh() {
        getMergedData();
    }

    /**
     * Sends the follow-status change to the server. Only when the server reports code 0 is the
     * local list updated and the user-init broadcast sent, so a failed call leaves the screen
     * unchanged.
     */
    @Override
    public void onSubscribe(final String subjectId, final int status) {
        final String userId = PreferencesUtils.getUserId(mContext);
        Subscription subscription = RetrofitHelper
                .getRetrofitHttpClientInstance()
                .focusSubject(userId, subjectId, status)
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
                    public void onNext(BaseResponse response) {
                        if (response != null && response.responseCode == 0) {
                            checkSubjectStatus(subjectId, status);
                            BroadcastAction.sendUserInitBroadcastReceiver(getContext());
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Looks up id in the adapter's current unsubscribed list. At the first match it stores isFocus
     * and redraws the whole list, but only if the value actually changed. An empty or null id, or
     * an id that is not in the list, changes nothing.
     */
    private void checkSubjectStatus(String id, int isFocus) {
        if (!TextUtils.isEmpty(id)) {
            List<SubjectBean> items = mAdapter.getCurrentUnSubscribeList();
            for (SubjectBean subjectBean : items) {
                if (subjectBean.id.equals(id)) {
                    if (subjectBean.isfocus != isFocus) {
                        subjectBean.isfocus = isFocus;
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the adapter's own composite subscription is cancelled here, and only when it holds
        // subscriptions.
        if (mAdapter != null) {
            if (mAdapter.getCompositeSubscription() != null) {
                if (mAdapter.getCompositeSubscription().hasSubscriptions()) {
                    mAdapter.getCompositeSubscription().unsubscribe();
                }
            }
        }
    }

    /**
     * Scrolls smoothly to the first item. The null check covers calls made when no view is bound.
     */
    public void backtoTop() {
        LogUtils.e(TAG, "backtoTop");
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * 获取推荐首页数据，推荐列表取第一页
     */

    public void getMergedData() {
        swipeRefreshLayout.setRefreshing(true);
        net_error.setVisibility(View.GONE);
        String userId = PreferencesUtils.getUserId(mContext);
        // All five requests go out together. merge emits each reply as it arrives, in no fixed
        // order, and fails as a whole on the first error.
        Observable<SubjectListResponse> observable1 = RetrofitHelper
                .getRetrofitHttpClientInstance()
                .getUnSubscribedList(userId, EVERY_UNSUBSCRIBE_NUM);
        Observable<AdScheduleRsp> observable2 = RetrofitHelper
                .getRetrofitHttpClientInstance()
                .getAdSchedule();
        Observable<RecommendChoiceResponse> observable3 = RetrofitHelper
                .getRetrofitHttpClientInstance()
                .getChoicenessSubject(userId, 4, 1);
        // Page 1 of the recommendation list, with the same page size of three that
        // getRecommendList uses.
        Observable<RecommendMoreResponse> observable4 = RetrofitHelper
                .getRetrofitHttpClientInstance()
                .getRecommendList(userId, 1, 3);
        Observable<MaterialListResponse> observable5 = RetrofitHelper
                .getRetrofitHttpClientInstance()
                .getRandomMaterials(userId);

        Subscription subscription = Observable
                .merge(observable1, observable2, observable3, observable4, observable5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.e(TAG, " onCompleted");
                        swipeRefreshLayout.setRefreshing(false);
                        // Replies are applied only here, after every request has completed, so the
                        // adapter is updated once and redrawn with a single notifyDataSetChanged.
                        // A null reply leaves its field holding the previous load's response,
                        // which is then applied again.
                        if (tempUnSubscribeSubjectResponse != null) {
                            mAdapter.setUnSubscribeList(tempUnSubscribeSubjectResponse.records);
                        }
                        if (_adRsp != null) {
                            mAdapter.setAdList(_adRsp.records);
                        }
                        if (tempMaterialResponse != null) {
                            mAdapter.setMaterials(tempMaterialResponse.records);
                        }
                        if (tempChoiceResponse != null) {
                            mAdapter.setEditorList(tempChoiceResponse.records);
                        }
                        if (tempMoreResponse != null) {
                            mPageNow = 2;//添加推荐，下次加载从第2页
                            mAdapter.clearAddAll(tempMoreResponse.records);
                        }
                        mAdapter.notifyDataSetChanged();
                        net_error.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure nothing cached is applied, and _netError decides whether the
                        // error view shows.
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

    /**
     * Sorts each merged reply into its field by runtime type. Null replies are skipped, and a
     * later reply of the same type replaces the earlier one.
     */
    private void handleMergedData(BaseResponse response) {
        if (response == null) {
            return;
        }
        if (response instanceof SubjectListResponse) {
            tempUnSubscribeSubjectResponse = (SubjectListResponse) response;
        } else if (response instanceof AdScheduleRsp) {
            _adRsp = (AdScheduleRsp) response;
        } else if (response instanceof RecommendChoiceResponse) {
            tempChoiceResponse = (RecommendChoiceResponse) response;
        } else if (response instanceof RecommendMoreResponse) {
            tempMoreResponse = (RecommendMoreResponse) response;
        } else if (response instanceof MaterialListResponse) {
            tempMaterialResponse = (MaterialListResponse) response;
        }
    }

    /**
     * These fields are never cleared, so each one keeps the latest reply of its type across loads.
     */
    private SubjectListResponse tempUnSubscribeSubjectResponse;
    private AdScheduleRsp _adRsp;
    private MaterialListResponse tempMaterialResponse;
    private RecommendChoiceResponse tempChoiceResponse;
    private RecommendMoreResponse tempMoreResponse;

    /**
     * The error view shows only when the adapter has no items, so content from an earlier load
     * stays visible after a failed refresh.
     */
    private void _netError() {
        if (mAdapter.getItemCount() > 0) {
            net_error.setVisibility(View.GONE);
        } else {
            net_error.setVisibility(View.VISIBLE);
        }
    }


}
