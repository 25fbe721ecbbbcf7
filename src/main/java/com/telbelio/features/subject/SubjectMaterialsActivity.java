/*
 * Shows a subject's paged list of materials under a fading header, along with subscribe,
 * push-setting and related-subject actions. onCreate sets up edge swipe-to-close and binds the
 * views. init then reads the subject id, wires the RecyclerView, and fires the first page request
 * and the related-subject request. Each page response replaces mSubject and re-renders the title
 * and the blurred toolbar background, while scrolling both loads further pages and fades the
 * toolbar and title. Requests run on the io scheduler, deliver on the main thread and are
 * registered through addSubscription, and boolean flags keep at most one request of each guarded
 * kind in flight.
 */
package com.telbelio.features.subject;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.BaseActivity;
import com.telbelio.bean.MaterialBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.listener.OnAnimatorListener;
import com.telbelio.listener.OnPushChangeListener;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.SubjectListResponse;
import com.telbelio.response.SubjectMaterialResponse;
import com.telbelio.response.SubscribeSubjectResponse;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.PreferencesUtils;
import com.telbelio.widget.player.BankePlayer;
import com.bumptech.glide.Glide;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubjectMaterialsActivity extends BaseActivity implements OnSubscribeListener,OnPushChangeListener {

    /**
     * Intent extra key under which start passes the subject id and getData reads it back.
     */
    public static final String SUBJECT_ID = "SUBJECT_ID";
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.bg_toolbar)
    ImageView mToolbarBackground;
    @Bind(R.id.container)
    View container;
    @Bind(R.id.tv_title)
    TextView mTitle;
    @Bind(R.id.foreground)
    View mForeground;

    private SubjectMaterialsAdapter mAdapter;

    /**
     * Next page to request. It starts at 1 and advances only after a page returns responseCode 0,
     * so a failed page is requested again on the next scroll.
     */
    private int mPageNow = 1;
    private String subjectId;
    /**
     * Set before subscribing and cleared in onCompleted or onError, this flag turns extra scroll
     * triggers into no-ops while a page is loading.
     */
    private boolean isLoadingMore;
    private boolean isSubscribing;
    private boolean isChangePushing;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Latest subject record from a page response; it is null until the first page succeeds.
     */
    private SubjectMaterialResponse.SubjectMaterial mSubject;

    private float mHeaderHeight;  //Header的高度
    private float mTotalDistance; //需要滚动的总的距离

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            // Loads the next page once the last visible item is within three of the end. For
            // example, 20 items with the first visible at 14 and 3 on screen gives 17 >= 17. The
            // check runs on every scroll event, so it depends on isLoadingMore to avoid duplicate
            // requests.
            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 3) {
                getSubjectMaterials(mPageNow);
            }
            // Runs on every scroll event, including ones that also start a page load.
            alphaToolbarBackground();
        }
    };

    public static void start(Context context, String subjectId) {
        // Any playing video is released before the new screen opens.
        BankePlayer.releaseAllVideos();
        Intent intent = new Intent();
        intent.setClass(context, SubjectMaterialsActivity.class);
        intent.putExtra(SUBJECT_ID, subjectId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //lay the content out behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Swipe-back is attached before the layout is set. ButterKnife.bind must follow
        // setContentView so the bound ids exist, and init needs the bound views.
        initSlidr();
        setContentView(R.layout.activity_subject_materials);
        ButterKnife.bind(this);
        init();
    }

    private void initSlidr(){
        // A drag starting in the left 25% of the screen closes the activity once it passes 20% of
        // the width or a fling exceeds the 2400 velocity threshold. Meanwhile a black scrim fades
        // from 0.8 to 0 alpha.
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .sensitivity(1f)
                .scrimColor(Color.BLACK)
                .scrimStartAlpha(0.8f)
                .scrimEndAlpha(0f)
                .velocityThreshold(2400)
                .distanceThreshold(0.20f)
                .edge(true)
                .edgeSize(0.25f) // The % of the screen that counts as the edge
                .build();
        Slidr.attach(this, config);
    }

    private void getData(){
        // Without the extra this is null, and it is passed to the requests unchanged.
        subjectId = getIntent().getStringExtra(SUBJECT_ID);
        LogUtils.e(TAG, "subjectId >> " + subjectId);
    }

    private void initViews() {
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new SubjectMaterialsAdapter(this);
        // The activity receives the adapter's subscribe and push-toggle callbacks.
        mAdapter.setListener(this, this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void init() {
        getData();
        initViews();
        // The first page is requested directly as page 1; mPageNow becomes 2 after it succeeds.
        getSubjectMaterials(1);
        getRelativeSubject();
    }

    private void blurBackground(){
        if(mSubject != null){
            // Uses subjectImgurl, not the subjectSimgurl shown in the pager. Blur radius 12 with
            // sampling 5 downscales the image before blurring.
            String imgUrl = mSubject.subjectImgurl;
            Glide.with(this)
                    .load(imgUrl)
                    .bitmapTransform(new BlurTransformation(this,12,5))
                    .into(mToolbarBackground);
        }
    }

    private void rendingSubjectUi(){
        if(mSubject != null){
            // The adapter gets the new subject, and the title is updated, after every successful
            // page.
            mAdapter.setSubjectBean(mSubject);
            String subjectName = mSubject.subjectName;
            mTitle.setText(subjectName);

            blurBackground();
        }
    }

    @Override
    public void onSubscribe(final String subjectId, final int focusStatus) {
        // A tap made during a pending request is dropped, not queued.
        if(!isSubscribing) {
            isSubscribing = true;
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .focusSubject(PreferencesUtils.getUserId(this), subjectId, focusStatus)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SubscribeSubjectResponse>() {
                        @Override
                        public void onCompleted() {
                            isSubscribing = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            isSubscribing = false;
                        }

                        @Override
                        public void onNext(SubscribeSubjectResponse response) {
                            if (response != null) {
                                if (response.responseCode == 0) {
                                    //subscribe success
                                    mSubject.isfocus = focusStatus;
                                    mSubject.needPush = response.needPush;
                                    if (focusStatus == 1) {
                                        mSubject.subscribenum++;
                                    } else {
                                        mSubject.subscribenum--;
                                    }
                                    mAdapter.setSubjectBean(mSubject);
                                    // Only adapter positions 1 and 2 are redrawn, and then a
                                    // user-init broadcast is sent.
                                    mAdapter.notifyItemChanged(1);
                                    mAdapter.notifyItemChanged(2);
                                    BroadcastAction.sendUserInitBroadcastReceiver(SubjectMaterialsActivity.this);
                                }
                            }
                        }
                    });
            addSubscription(subscription);
        }
    }

    @Override
    public void onPushChange(final String subjectId, final int needPush) {
        // Uses the same single-request guard as onSubscribe but its own flag, so a push change and
        // a subscribe can overlap.
        if(!isChangePushing) {
            isChangePushing = true;
            String userId = PreferencesUtils.getUserId(this);
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .modifyPushType(subjectId, userId, needPush)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                            isChangePushing = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            isChangePushing = false;
                        }

                        @Override
                        public void onNext(BaseResponse response) {
                            if (response != null) {
                                if (response.responseCode == 0) { // modify push type success
                                    // Stores the requested needPush value rather than one read
                                    // from the response; the adapter gets the subject, but no
                                    // notify call follows.
                                    mSubject.needPush = needPush;
                                    mAdapter.setSubjectBean(mSubject);
                                }
                            }
                        }
                    });
            addSubscription(subscription);
        }
    }

    private void getSubjectMaterials(int pageNow){
        if(!isLoadingMore){
            isLoadingMore = true;
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .getSubjectMaterials(subjectId, PreferencesUtils.getUserId(this), null, pageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SubjectMaterialResponse>() {
                        @Override
                        public void onCompleted() {
                            isLoadingMore = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            isLoadingMore = false;
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(SubjectMaterialResponse response) {
                            if(response != null){
                                if(response.responseCode == 0){
                                    List<MaterialBean> materials = response.records;
                                    // Every page, not just the first, replaces mSubject and
                                    // re-renders the header from response.record.
                                    mSubject = response.record;
                                    rendingSubjectUi();

                                    // New materials are appended before mPageNow advances.
                                    mAdapter.addAll(materials);
                                    mPageNow++;
                                }
                            }
                        }
                    });
            addSubscription(subscription);
        }
    }

    private void alphaToolbarBackground(){
        // Fading is computed only while item 0 is at least partly visible; otherwise the alphas
        // and title state stay as last set.
        int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == 0) {
            // Index 1 is the second attached child view, whose top edge is measured against the
            // header height.
            View firstVisibleChildView = recyclerView.getChildAt(1);// 获取0视图下的第一个View
            if (firstVisibleChildView != null) {
                int firstCompletelyVisibleItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();

                if (firstCompletelyVisibleItemPosition == 0) {
                    float currentItemTop = firstVisibleChildView.getY(); //获取该View距离父布局的高度
                    /**
                     * 由于滑动到顶部的时候会出现一种先滚动再弹回的情况,所以这里需要判断下当前滚动到顶部的状态.
                     * 当第一个条目完全显示的时候就记录一下这个高度,后面就不需要再更改了
                     */
                    mHeaderHeight = container.getMeasuredHeight();
                    // For example, a header of 300 with the child top at 800 gives mTotalDistance
                    // 500.
                    mTotalDistance = Math.abs(currentItemTop - mHeaderHeight);
                    LogUtils.e(TAG, "mViewY=" + currentItemTop +
                            " mHeaderHeight=" + mHeaderHeight +
                            " mTotalDistance=" + mTotalDistance);
                }
                //显示的距离百分比
                float currentDistance = (firstVisibleChildView.getY() - mHeaderHeight);
                LogUtils.e(TAG, "currentDistance=" + currentDistance + "   mTotalDistance=" + mTotalDistance);
                float percentage;
                float factor = 2.0f;
                // Continuing that example, a child top of 550 gives currentDistance 250 and
                // percentage 0.5. A child top of 800 gives 0, and at or above the header line the
                // percentage is 1.
                if (currentDistance > 0) {
                    percentage =  1 - currentDistance / mTotalDistance;
                } else
                    percentage =  1;

                // The title shows only when percentage reaches 1, which happens only when
                // currentDistance is zero or negative.
                if(percentage >= 1){
                    //show title
                    showTitle();
                }else {
                    //hide title
                    hideTitle();
                }

                // Doubling reaches full alpha at half the fade distance, so percentage 0.3 gives
                // alpha 0.6 and 0.5 gives 1.0.
                mForeground.setAlpha(percentage * factor);
                mToolbarBackground.setAlpha(percentage * factor);
            }
        }
    }

    /**
     * isAnimating blocks a new title animation while one runs. isTitleShow starts true, so
     * hideTitle is the first call that acts.
     */
    private boolean isAnimating = false;
    private boolean isTitleShow = true;
    private void showTitle() {
        // Returns when the title is already shown or an animation is running. isTitleShow flips
        // only in onAnimationEnd, after the 200 ms run.
        if (isAnimating || isTitleShow) {
            return;
        }
        //show
        LogUtils.e("TAG", "showTitle");
        mTitle.setVisibility(View.VISIBLE);
        mTitle.animate().translationY(0).translationYBy(-200)
                .setDuration(200)
                .setListener(new OnAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                        isTitleShow = true;
                    }
                })
                .start();
    }

    private void hideTitle(){
        // Mirrors showTitle with the opposite offset; the view is only translated, never set
        // hidden.
        if (isAnimating || !isTitleShow) {
            return;
        }
        //hide
        LogUtils.e("TAG", "hideTitle");
        mTitle.animate().translationY(0).translationYBy(200)
                .setDuration(200)
                .setListener(new OnAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                        isTitleShow = false;
                    }
                })
                .start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any animation left on the title view after the base teardown.
        mTitle.clearAnimation();
    }

    private void getRelativeSubject(){
        // Related subjects load once, from init, with no guard flag.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .getRelativeSubject(subjectId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubjectListResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(SubjectListResponse response) {
                        // Errors are ignored and responseCode is not checked, so any non-null
                        // response's records go to the adapter.
                        if(response != null){
                            mAdapter.setRelatedSubjects(response.records);
                        }
                    }
                });
        addSubscription(subscription);
    }
}
