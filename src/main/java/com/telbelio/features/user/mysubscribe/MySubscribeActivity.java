/*
 * Lists the subjects the user follows, loading pages of SubjectListResponse into a
 * MySubscribeAdapter sorted either by follow time or by update time. getMySubscribeList is the
 * only loader. Page 1 replaces the list; it is requested from onCreate, pull-to-refresh, the retry
 * button and a sort change. Later pages append as the list scrolls near its end, and the
 * isLoadingMore flag drops any call made while a request runs. The adapter reports unfollow and
 * push toggles back through OnSubscribeListener and OnPushChangeListener, which send the server
 * requests. After each load, the empty view, the error view and a one-time guide image follow the
 * adapter's item count.
 */
package com.telbelio.features.user.mysubscribe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.listener.OnPushChangeListener;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.SubjectListResponse;
import com.telbelio.utils.PreferencesUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MySubscribeActivity extends SlidrCustomActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, OnPushChangeListener, OnSubscribeListener {

    /**
     * Intent extra key for the starting sort type; when it is absent the list starts sorted by
     * follow time.
     */
    private static final String SORT_TYPE = "SORT_TYPE";

    /*按关注时间排序*/
    public static final int SORT_TYPE_SUBSCRIBE = 1;
    /*按更新时间动序*/
    public static final int SORT_TYPE_UPDATE = 2;
    /**
     * These views are null until ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.iv_sort)
    ImageView mSort;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.no_subscribe)
    ViewStub no_subscribe;
    @Bind(R.id.net_error)
    View net_error;
    @Bind(R.id.tv_retry)
    TextView mRetry;
    private MySubscribeAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Set when any list request starts and cleared in onCompleted or onError. It also guards
     * page-1 reloads, so a refresh during a running load is dropped.
     */
    private boolean isLoadingMore;
    /**
     * Next page to request. It becomes pageNow + 1 only after a response with code 0: loading page
     * 1 successfully sets it to 2. A failure or a non-zero code leaves it unchanged, so the same
     * page is asked for again.
     */
    private int mPageNow = 1;
    private int mCurrentType = SORT_TYPE_SUBSCRIBE;
    /**
     * Runs on every scroll event and relies on isLoadingMore to drop requests while one is
     * running.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

            // Loads more when the visible rows reach within 3 of the end. For example, with 10
            // items, 3 visible and the first visible at position 4: 3 + 4 = 7 >= 10 - 3, so page
            // mPageNow is requested.
            if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3)) {
                getMySubscribeList(mPageNow);
            }
        }
    };

    public static void start(Context context) {
        Intent starter = new Intent(context, MySubscribeActivity.class);
        context.startActivity(starter);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the screen from a Context that is not an Activity.
     */
    public static void start(Context context, int sortType) {
        Intent starter = new Intent(context, MySubscribeActivity.class);
        starter.putExtra(SORT_TYPE, sortType);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysubcribe);
        // Must run before init, which uses the bound views.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentType = intent.getIntExtra(SORT_TYPE, SORT_TYPE_SUBSCRIBE);
        }
        init();
        // The spinner is already showing from init; this load's completion or error hides it.
        getMySubscribeList(1);
    }

    private void init() {
        initCustomActionBar(R.string.mysubscribe);
        // Measuring first gives the layout a size, so the refreshing indicator set next is drawn
        // before the first layout pass.
        swipeRefreshLayout.measure(0, 0);
        swipeRefreshLayout.setRefreshing(true);
        // Created before the first request in onCreate is added through addSubscription.
        mCompositeSubscription = new CompositeSubscription();
        mAdapter = new MySubscribeAdapter(mContext);
        // Row buttons in the adapter call back into onSubscribe and onPushChange below.
        mAdapter.setOnCancelFocusSubjectListener(this);
        mAdapter.setOnPushTypeModifyListener(this);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(this);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMySubscribeList(1);
            }
        });
        mSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort(v);
            }
        });
    }

    /**
     * The adapter has already removed the row, so the empty view is updated before the server
     * call. Only responseCode 0 triggers the broadcast, and an error is shown as a toast. The
     * closing call requests the next page, not a reload, and is dropped if a load is running.
     */
    @Override
    public void onSubscribe(String subjectId, int status) {
        _noSubscribe();
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().focusSubject(PreferencesUtils.getUserId(this), subjectId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        alertToast(R.string.net_error);
                    }

                    @Override
                    public void onNext(BaseResponse commonResponse) {
                        if (null != commonResponse && commonResponse.responseCode == 0) {
                            BroadcastAction.sendUserInitBroadcastReceiver(mContext);
                        }
                    }
                });
        addSubscription(subscription);
        getMySubscribeList(mPageNow);
    }


    @Override
    public void onRefresh() {
        // Reloads from page 1. If a load is already running this call is dropped, and that load's
        // completion stops the spinner.
        getMySubscribeList(1);
    }

    /**
     * The adapter has already updated the row and its bean, so the response is not inspected; an
     * error is shown as a toast.
     */
    @Override
    public void onPushChange(String subjectId, final int needPush) {
        String userId = PreferencesUtils.getUserId(this);
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().modifyPushType(subjectId, userId, needPush)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponse>() {
                    @Override
                    public void call(BaseResponse response) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                        alertToast(R.string.net_error);
                    }
                });
        addSubscription(subscription);
    }


    /**
     * Page 1 replaces the adapter's rows and any other page appends them. A code-0 response with
     * null or empty records leaves the rows unchanged because the adapter returns early, yet
     * mPageNow still advances.
     */
    private void getMySubscribeList(final int pageNow) {
        if (isLoadingMore) {
            return;
        }
        isLoadingMore = true;
        String userId = PreferencesUtils.getUserId(mContext);
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .getMySubscribe(userId, mCurrentType, pageNow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubjectListResponse>() {
                    // onCompleted follows onNext, so the empty view and the guide see the updated
                    // item count. The error view of an earlier failed load is hidden.
                    @Override
                    public void onCompleted() {
                        isLoadingMore = false;
                        swipeRefreshLayout.setRefreshing(false);
                        net_error.setVisibility(View.GONE);
                        _noSubscribe();
                        _guide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoadingMore = false;
                        swipeRefreshLayout.setRefreshing(false);
                        e.printStackTrace();
                        // The error view shows only when no rows are loaded; with rows on screen a
                        // failed page leaves them in place and nothing else is shown.
                        _netError();
                    }

                    @Override
                    public void onNext(SubjectListResponse response) {
                        // A null response or a non-zero code changes neither the rows nor the
                        // page, but onCompleted still runs afterwards and clears the loading
                        // state.
                        if (null != response && response.responseCode == 0) {
                            if (pageNow == 1) {
                                mAdapter.clearAddAll(response.records);
                            } else {
                                mAdapter.addAll(response.records);
                            }
                            mPageNow = pageNow + 1;
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    /**
     * no_subscribe is a ViewStub: the first setVisibility(VISIBLE) inflates its layout, and GONE
     * before that leaves it uninflated.
     */
    private void _noSubscribe() {
        if (mAdapter.getItemCount() == 0) {
            no_subscribe.setVisibility(View.VISIBLE);
        } else {
            no_subscribe.setVisibility(View.GONE);
        }
    }

    private void _netError() {
        if (mAdapter.getItemCount() == 0) {
            net_error.setVisibility(View.VISIBLE);
        } else {
            net_error.setVisibility(View.GONE);
        }
    }

    /**
     * Picking the sort already in use does nothing. Picking the other one stores the new type and
     * reloads from page 1 in that order.
     */
    private void sort(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_my_subscribe, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.sort_subscribe:
                        if (mCurrentType != SORT_TYPE_SUBSCRIBE) {
                            mCurrentType = SORT_TYPE_SUBSCRIBE;
                            getMySubscribeList(1);
                        }
                        return true;
                    case R.id.sort_update:
                        if (mCurrentType != SORT_TYPE_UPDATE) {
                            mCurrentType = SORT_TYPE_UPDATE;
                            getMySubscribeList(1);
                        }
                        return true;
                }
                // Any other item is not consumed, so the popup's default handling applies.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Shows the guide image once. The preference flag is written the first time a load finishes
     * with at least one subject, so later loads skip it, and loads with an empty list leave it for
     * a later time. The image is looked up by id here because it is not among the bound fields.
     */
    private void _guide() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean guide = preferences.getBoolean("GUIDE_MY_SUBSCRIBE_V1", false);
        if (!guide && mAdapter.getItemCount() != 0) {
            preferences.edit().putBoolean("GUIDE_MY_SUBSCRIBE_V1", true).apply();
            final ImageView iv_guide = (ImageView) findViewById(R.id.iv_guide);
            iv_guide.setVisibility(View.VISIBLE);
            iv_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_guide.setVisibility(View.GONE);
                }
            });
        }
    }
}
