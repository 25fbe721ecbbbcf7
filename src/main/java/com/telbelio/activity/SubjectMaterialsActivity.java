/*
 * Shows one subject's materials in a scrolling list under a collapsing header. Page 1 of the
 * materials request also carries the subject record, which fills the title, the blurred header
 * image and the adapter; later pages are appended as the list nears its end. Every scroll event
 * also works out a fade value from the header's position, which drives the toolbar background, the
 * foreground, the adapter's picture scale and the title slide. The adapter calls back into
 * onSubscribe and changeSubjectPushType, and each success updates mSubject and hands it back to
 * the adapter. Per-request flags drop repeat calls while a request is in flight.
 */
package com.telbelio.activity;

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
import com.telbelio.adapter.SubjectMaterialsAdapter;
import com.telbelio.base.BaseActivity;
import com.telbelio.bean.MaterialBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.interfaces.OnAnimatorListener;
import com.telbelio.interfaces.OnSubjectPushChangeListener;
import com.telbelio.interfaces.OnSubscribeListener;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.SubjectMaterialResponse;
import com.telbelio.response.SubscribeSubjectResponse;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.PreferencesUtils;
import com.telbelio.widget.BankePlayer;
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

public class SubjectMaterialsActivity extends BaseActivity implements OnSubscribeListener , OnSubjectPushChangeListener {

    /**
     * Intent extra key, written by start and read back in getData.
     */
    public static final String SUBJECT_ID = "SUBJECT_ID";
    private String subjectId;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.bg_toolbar)
    ImageView mToolbarBackground;
    private SubjectMaterialsAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Next page to request; it advances only after a successful response, so a failed page is
     * requested again on the next scroll.
     */
    private int mPageNow = 1;
    private boolean isLoadingMore;
    private SubjectMaterialResponse.SubjectMaterial mSubject;
    @Bind(R.id.tv_title)
    TextView mTitle;
    private boolean isSubscribing;
    private boolean isChangePushing;
    /**
     * Header fade baselines, refreshed only while the header item is fully visible and reused for
     * every scroll after that.
     */
    private float mTotalDistance;
    private float mHeaderHeight;
    @Bind(R.id.container)
    View container;
    @Bind(R.id.foreground)
    View mForeground;

    public static void start(Context context , String subjectId){
        //跳转前先释放所有视频
        BankePlayer.releaseAllVideos();
        Intent intent = new Intent();
        intent.setClass(context , SubjectMaterialsActivity.class);
        intent.putExtra(SUBJECT_ID , subjectId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 布局延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        initSlidr();
        setContentView(R.layout.activity_subject_materials);
        ButterKnife.bind(this);
        init();
    }

    private void initSlidr(){
        // Swipe-to-close from the left edge: the drag must start in the outer quarter of the
        // screen and closes past 20% of the width or on a fast fling, with the black scrim fading
        // from 0.8 to transparent.
        SlidrConfig config = new SlidrConfig.Builder().position(SlidrPosition.LEFT)
                .sensitivity(1.0f)
                .scrimColor(Color.BLACK)
                .scrimStartAlpha(0.8f)
                .scrimEndAlpha(0f)
                .velocityThreshold(2400)
                .distanceThreshold(0.2f)
                .edge(true)
                .edgeSize(0.25f)
                .build();
        Slidr.attach(this, config);
    }

    private void getData(){
        Intent intent = getIntent();
        // A missing extra leaves subjectId null, and that null is sent as is in the materials
        // request.
        subjectId = intent.getStringExtra(SUBJECT_ID);
        LogUtils.e(TAG , "subjectId >> " + subjectId);
    }

    private void initViews(){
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
        // Passes the activity twice, once for each listener interface it implements.
        mAdapter.setListener(this , this);
        recyclerView.setAdapter(mAdapter);
        // The scroll listener drives both paging and the header fade.
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void init(){
        // Order matters: subjectId must be read and the adapter created before the first page
        // request, whose reply fills the adapter.
        getData();
        initViews();
        getSubjectMaterials(1);
    }

    private void blurBackground(){
        if(mSubject != null){
            String imgUrl = mSubject.subjectImgurl;
            // Only reached once a subject record is loaded; the blurred image fills the toolbar
            // background whose alpha the scroll fade later changes.
            Glide.with(this).load(imgUrl).bitmapTransform(new BlurTransformation( this , 12 , 5)).into(mToolbarBackground);
        }
    }

    private void rendingSubjectUi(){
        if (mSubject != null) {
            mAdapter.setSubjectBean(mSubject);
            String subjectName = mSubject.subjectName;
            mTitle.setText(subjectName);

            blurBackground();
        }
    }

    /**
     * A call made while another is pending is dropped. On code 0 the local subject takes the new
     * focus and push flags, and its count moves by one: focusStatus 1 adds one (for example, 10
     * becomes 11) and any other value subtracts one. Adapter rows 1 and 2 are then redrawn and a
     * status broadcast goes out.
     */
    @Override
    public void onSubscribe(final String subjectId , final int focusStatus) { //主题订阅
        if(isSubscribing){
            return;
        }
        isSubscribing = true;
        final Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().focusSubject( PreferencesUtils.getUserId(this), subjectId , focusStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubscribeSubjectResponse>() {
                    @Override
                    public void onCompleted() {
                        // The in-flight flag is cleared in onCompleted or onError, not in onNext,
                        // so it stays set until the stream ends.
                        isSubscribing = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        isSubscribing = false;
                    }

                    @Override
                    public void onNext(SubscribeSubjectResponse response) {
                        if(response != null && response.responseCode == 0){
                            mSubject.isfocus = focusStatus;
                            mSubject.needPush = response.needPush;
                            if(focusStatus == 1){
                                mSubject.subscribenum ++;
                            }else{
                                mSubject.subscribenum --;
                            }
                            mAdapter.setSubjectBean(mSubject);
                            mAdapter.notifyItemChanged(1);
                            mAdapter.notifyItemChanged(2);

                            BroadcastAction.sendSubjectStatusBroadCastAction(SubjectMaterialsActivity.this , subjectId , mSubject.isfocus);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Repeat calls are dropped until onNext or onError clears isChangePushing; on code 0 only
     * needPush and the adapter's subject change, and no row is redrawn.
     */
    @Override
    public void changeSubjectPushType(String subjectId , String userId, final int needPush) {
        if(isChangePushing){
            return;
        }
        isChangePushing = true;
        Subscription  subscription = RetrofitHelper.getRetrofitHttpClientInstance().modifyPushType( subjectId,  PreferencesUtils.getUserId(this), needPush )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        isChangePushing = false;
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        isChangePushing = false;
                        if(response != null && response.responseCode == 0){
                            mSubject.needPush = needPush;
                            mAdapter.setSubjectBean(mSubject);
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void getSubjectMaterials(final int pageNow) {
        // Scroll events call this many times; while a page is in flight every further call returns
        // here.
        if(isLoadingMore){
            return;
        }
        isLoadingMore = true;
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().getSubjectMaterials(subjectId , PreferencesUtils.getUserId(this) , null , pageNow)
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
                        if(response != null && response.responseCode == 0){
                            List<MaterialBean> list = response.records;

                            // Page 1 replaces the list and sets the subject; any other page only
                            // appends.
                            if(pageNow == 1){
                                mSubject = response.record;
                                rendingSubjectUi();

                                mAdapter.clearAddAll(list);
                            }else{
                                mAdapter.addAll(list);
                            }
                            // For example, init loads page 1 and mPageNow goes from 1 to 2; the
                            // next near-end scroll asks for page 2 and moves it to 3.
                            mPageNow ++;
                        }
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

            // Loads the next page when the last visible row is within three of the end. For
            // example, 20 items with first visible 10 and 7 visible gives 17 >= 17.
            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 3) {
                getSubjectMaterials(mPageNow);
            }

            alphaToolbarBackground();
        }
    };

    private void alphaToolbarBackground(){
        // The fade only changes while the header, item 0, is on screen; once it scrolls away, the
        // last alpha values stay.
        int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
        if(firstVisibleItemPosition == 0){
            // Child index 1 is the second attached view, which is the row just below the header
            // while item 0 is first.
            View view = recyclerView.getChildAt(1);
            if (view != null) {
                int firstCompletelyVisibleItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
                // The baseline is taken while the header is fully visible: it is the distance from
                // that row's top to the bottom of the header container.
                if(firstCompletelyVisibleItemPosition == 0) {
                    float mViewY = view.getY();
                    mHeaderHeight = container.getMeasuredHeight();
                    mTotalDistance = Math.abs(mViewY - mHeaderHeight);
                    LogUtils.e(TAG, "mViewY=" + mViewY + " mHeaderHeight=" + mHeaderHeight + " mTotalDistance=" + mTotalDistance);
                }

                // For example, a baseline row y of 900 and a header height of 600 give
                // mTotalDistance 300; after scrolling 150, y is 750, which gives currentDistance
                // 150 and alpha 0.5.
                float currentDistance = view.getY() - mHeaderHeight;
                LogUtils.e(TAG, "currentDistance=" + currentDistance + "   mTotalDistance=" +  mTotalDistance);

                float alpha = 1;

                // When the row's top is at or above the header's bottom, alpha stays 1; at the
                // baseline position it is 0.
                if(currentDistance > 0){
                    alpha = 1 - currentDistance / mTotalDistance;
                }
                // The title shows only at full alpha and hides otherwise.
                if(alpha >= 1) {
                    showTitle();
                }else{
                    hideTitle();
                }
                // Doubled, so the background and foreground reach alpha 1.0 halfway through the
                // distance (0.5 becomes 1.0), while the picture scale uses the undoubled value.
                mForeground.setAlpha(alpha * 2);
                mToolbarBackground.setAlpha(alpha * 2);
                mAdapter.scalePic(1 - alpha);
            }
        }
    }

    /**
     * isTitleShow starts true because the title begins on screen. isAnimating drops show or hide
     * calls while a slide runs, and a later scroll event tries again.
     */
    private boolean isAnimating = false;
    private boolean isTitleShow = true;

    private void showTitle(){
        if(isAnimating || isTitleShow){
            return;
        }
        LogUtils.e("TAG", "showTitle");
        mTitle.setVisibility(View.VISIBLE);
        // Slides the title 200 pixels up over 200 ms; isTitleShow flips only when the animation
        // ends.
        mTitle.animate().translationY(0).translationYBy(-200).setDuration(200).setListener(new OnAnimatorListener() {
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
        }).start();
    }

    private void hideTitle(){
        if(isAnimating || !isTitleShow){
            return;
        }
        LogUtils.e("TAG", "hideTitle");
        // The hide slide moves the title 200 pixels down; it keeps its visibility, and only its
        // position changes.
        mTitle.animate().translationY(0).translationYBy(200).setDuration(200).setListener(new OnAnimatorListener() {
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
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any view animation left on the title when the screen is destroyed.
        mTitle.clearAnimation();
    }
}
