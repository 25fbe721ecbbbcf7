/*
 * Shows one video material in a player with a collapsing header, like and dislike buttons, a
 * like-ratio bar, a share dialog and a list of related materials. It is entered either with a full
 * MaterialBean, which is set up at once, or with a push message whose ids are used to fetch the
 * play info first; in both paths init builds the views, player and ratio, and related materials
 * are requested afterwards. Network calls run on the io scheduler, deliver on the main thread and
 * are registered through addSubscription. The adapter and the related-materials record filled by
 * those responses are read again when a subject is subscribed to.
 */
package com.telbelio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.telbelio.R;
import com.telbelio.adapter.VideoPlayAdapter;
import com.telbelio.base.BaseActivity;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.PushMsgBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.dialog.CustomShareDialog;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.interfaces.OnSubscribeListener;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.PlayInfoRsp;
import com.telbelio.response.RelatedMaterialsResponse;
import com.telbelio.response.SubscribeSubjectResponse;
import com.telbelio.utils.BankeUtils;
import com.telbelio.utils.PreferencesUtils;
import com.telbelio.utils.ShareUtils;
import com.telbelio.widget.BankePlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrListener;
import com.r0adkll.slidr.model.SlidrPosition;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoPlayActivity extends BaseActivity implements OnSubscribeListener, PlatformActionListener {

    /**
     * Intent extra keys; onCreate reads MATERIAL first and uses PUSH_MSG only when no material was
     * passed.
     */
    private static final String MATERIAL = "MATERIAL";
    private static final String PUSH_MSG = "PUSH_MSG";

    @Bind(R.id.app_bar)
    AppBarLayout appBarLayout;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.container)
    View container;
    @Bind(R.id.player)
    BankePlayer player;
    @Bind(R.id.ding)
    View ding;
    @Bind(R.id.cai)
    View cai;
    @Bind(R.id.result)
    ImageView result;
    @Bind(R.id.masking)
    View masking;
    @Bind(R.id.fab)
    FloatingActionButton fab;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private Animation mDingTranslateAnimation;
    private Animation mBuryTranslateAnimation;

    /**
     * Releases all videos held by the player class before launching, so a player on the calling
     * screen stops before this one is set up.
     */
    public static void start(Context context, MaterialBean material) {

        BankePlayer.releaseAllVideos();

        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(MATERIAL, material);
        context.startActivity(intent);
    }

    /**
     * Same launch as start, then finishes the caller once after 800 ms: interval with take(1)
     * emits a single tick, so finish runs exactly once. The context must be an Activity because it
     * is cast.
     */
    public static void startAndFinish(final Context context, MaterialBean material) {
        BankePlayer.releaseAllVideos();

        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(MATERIAL, material);
        context.startActivity(intent);

        Observable.interval(800, TimeUnit.MILLISECONDS)
                .take(1)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        ((Activity)context).finish();
                    }
                });
    }

    /**
     * Passes only the push message; onCreate then fetches the material from the ids it carries.
     */
    public static void start(Context context, PushMsgBean pushMsg) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(PUSH_MSG, pushMsg);
        context.startActivity(intent);
    }

    /**
     * Both animations slide the result image horizontally from half the parent width back to its
     * resting place in 500 ms, the like image from the left (-0.5) and the dislike image from the
     * right (+0.5); both Y values are zero, so there is no vertical movement.
     */
    private void initAnimation() {
        mDingTranslateAnimation
                = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.5f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        mBuryTranslateAnimation
                = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        mBuryTranslateAnimation.setDuration(500);

        mDingTranslateAnimation.setDuration(500);
    }

    /**
     * Share of likes among all votes, from 0 to 1; 0.5 means even and is kept when there are no
     * votes. scale reads it to place the ratio bar.
     */
    private float targetPercent = 0.5f;

    /**
     * Lets the user close the activity by swiping from the left edge; any change of slide state
     * releases all videos, so playback stops as soon as a swipe starts. ShareSDK is initialised
     * here so it is ready before the share dialog can be opened.
     */
    private void initSlidr() {
        SlidrConfig config = new SlidrConfig.Builder()
                .primaryColor(getResources().getColor(R.color.colorPrimary))
                .secondaryColor(getResources().getColor(R.color.colorPrimaryDark))
                .position(SlidrPosition.LEFT)
                .sensitivity(1f)
                .scrimColor(Color.BLACK)
                .scrimStartAlpha(0.8f)
                .scrimEndAlpha(0f)
                .velocityThreshold(2400)
                .distanceThreshold(0.25f)
                .edge(true)
                .edgeSize(0.18f)
                .listener(new SlidrListener() {
                    @Override
                    public void onSlideStateChanged(int state) {
                        BankePlayer.releaseAllVideos();
                    }

                    @Override
                    public void onSlideChange(float percent) {
                    }

                    @Override
                    public void onSlideOpened() {
                    }

                    @Override
                    public void onSlideClosed() {
                    }
                }).build();

        Slidr.attach(this, config);
        ShareSDK.initSDK(mContext, "YOUR_SHARESDK_APP_KEY");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSlidr();
        setContentView(R.layout.activity_video_play);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; the back listener below needs iv_back.
        ButterKnife.bind(this);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankePlayer.releaseAllVideos();
                finish();
            }
        });

        MaterialBean material = (MaterialBean) getIntent().getSerializableExtra(MATERIAL);

        PushMsgBean msg = (PushMsgBean) getIntent().getSerializableExtra(PUSH_MSG);
        if (material != null) {
            init(material);
            getRelatedMaterials(material.id, material.subjectId);
        } else {
            // With neither extra, onCreate returns here and nothing is loaded.
            if (msg == null) return;
            // A push carries only ids, so views, player and adapter are set up once the play-info
            // response arrives, and related materials are requested then.
            getVideoinfo(msg.materialId, msg.subjectId);
        }
        // The animations are read only by the vote click handlers, so creating them at the end of
        // onCreate still precedes any click.
        initAnimation();

    }

    /**
     * Order matters: initViews creates the adapter that the later related-materials response
     * writes to, and setTargetPercent fills the value that the app bar offset listener reads. A
     * null material does nothing.
     */
    private void init(MaterialBean material) {
        if (material != null) {
            initViews(material);
            initPlayer(material);
            setTargetPercent(material);
        }
    }


    private void initViews(final MaterialBean material) {
        // A new adapter is made on every init; getRelatedMaterials and onSubscribe write to
        // mAdapter, so both depend on init having run first.
        mAdapter = new VideoPlayAdapter(mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setMaterial(material);
        mAdapter.setListener(this);
        // verticalOffset runs from 0 when the bar is expanded to minus the total scroll range when
        // collapsed, and scale turns this into a fraction.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                scale(appBarLayout.getTotalScrollRange(), verticalOffset);
            }
        });

        // A stored vote of 1 or -1 shows its result image and hides the vote buttons; any other
        // value leaves the buttons visible.
        if (material.likeOrNot == 1) {
            setMaterialLikeStatus();
        } else if (material.likeOrNot == -1) {
            setMaterialDislikeStatus();
        }

        // The result image and its animation are shown before the vote request is sent, and
        // nothing in the request's handling changes them afterwards.
        ding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.startAnimation(mDingTranslateAnimation);
                setMaterialLikeStatus();
                likeMaterial(material, 1);
            }
        });

        cai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.startAnimation(mBuryTranslateAnimation);
                setMaterialDislikeStatus();
                likeMaterial(material, -1);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(material);
            }
        });
    }

    private void initPlayer(MaterialBean material) {
        if (material != null) {
            // A fresh ImageView is filled by Glide from imgurl, showing the placeholder while
            // loading, and then becomes the player's thumbnail.
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (imageView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) imageView.getParent();
                viewGroup.removeView(imageView);
            }

            Glide.with(mContext)
                    .load(material.imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_large_pic)
                    .into(imageView);
            player.setThumbImageView(imageView);

            String source1 = "" + material.videourl;
            player.setUp(source1, true, null, new Object[]{material});
            // The player's own title, back and share controls are hidden; the activity supplies
            // its own back button and share fab.
            player.getTitleTextView().setVisibility(View.GONE);
            player.getBackButton().setVisibility(View.GONE);
            player.getShareButton().setVisibility(View.GONE);

            // Replaces the fullscreen button's click handler so it calls startWindowFullscreen
            // with this activity's context.
            player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player.startWindowFullscreen(mContext, false, true);
                }
            });
            player.setRotateViewAuto(false);
            player.setLockLand(true);
            player.setShowFullAnimation(false);
            player.setNeedLockFull(true);


            // Autoplay starts only when the preference is on and isWifi reports Wi-Fi; the
            // preference is false when unset.
            boolean autoPlay = PreferenceManager.getDefaultSharedPreferences(VideoPlayActivity.this).getBoolean("SETTING_WIFI_AUTO_PLAY", false);
            if (autoPlay && BankeUtils.isWifi(this)) {
                player.startPlayLogic();
            }

            // Muting sets the device's music stream volume to 0, which affects that stream as a
            // whole, not just this player.
            boolean mutePlay = PreferenceManager.getDefaultSharedPreferences(VideoPlayActivity.this).getBoolean("SETTING_MUTE_PLAY", false);
            if (mutePlay) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
        }
    }

    /**
     * The like and dislike states differ only in the image; each hides the vote container, so no
     * second vote can be clicked on this screen.
     */
    public void setMaterialLikeStatus() {
        result.setVisibility(View.VISIBLE);
        result.setImageResource(R.drawable.video_good_effect);
        container.setVisibility(View.GONE);
    }

    public void setMaterialDislikeStatus() {
        result.setVisibility(View.VISIBLE);
        result.setImageResource(R.drawable.video_rotten_effect);
        container.setVisibility(View.GONE);
    }

    /**
     * Example: 30 likes and 10 dislikes give 30 * 1.0 / 40 = 0.75; the float multiply avoids
     * integer division, which would give 0. With no votes the ratio stays at 0.5.
     */
    public void setTargetPercent(MaterialBean material) {
        if (material != null) {
            int total = material.dislikenum + material.likenum;
            if (total == 0) {
                targetPercent = 0.5f;
            } else {
                targetPercent = material.likenum * 1.0f / total;
            }
        }
    }

    /**
     * Only the first record of the response is used; a null or empty list leaves the screen empty,
     * and errors are only logged. Related materials are requested only after init, so the adapter
     * already exists.
     */
    private void getVideoinfo(final String materialId, final String subjectId) {
        String userId = PreferencesUtils.getUserId(this);
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .getMaterialPlayInfo(userId, materialId, subjectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PlayInfoRsp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(PlayInfoRsp rsp) {
                        if (rsp != null && rsp.records != null && !rsp.records.isEmpty()) {
                            MaterialBean material = rsp.records.get(0);
                            init(material);
                            getRelatedMaterials(materialId, subjectId);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * On success, the response's record is kept for onSubscribe, and the list and record are both
     * passed to the adapter; errors are ignored. The fourth request argument is null.
     */
    private void getRelatedMaterials(String materialId, String subjectId) {
        String userId = PreferencesUtils.getUserId(this);
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .getRelatedMaterials(userId, materialId, subjectId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RelatedMaterialsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(RelatedMaterialsResponse response) {
                        if (response != null) {
                            record = response.record;
                            mAdapter.setData(response.records, response.record);
                        }
                    }
                });
        addSubscription(subscription);
    }

    // Fades the header views and moves the like-ratio bar towards its target as the app bar collapses
    private void scale(int max, int offset) {
        // percent is 1 when the bar is expanded and 0 when fully collapsed; for example, max 300
        // and offset -150 give 0.5.
        float percent = 1f - Math.abs(offset) * 1.0f / Math.abs(max);

        // Inverse of percent: the ratio bar fades in as the vote container and masking fade out.
        float alpha = 1.0f - percent;
        progressBar.setAlpha(alpha);
        container.setAlpha(percent);
        masking.setAlpha(percent);

        // The bar starts at 50 and moves toward targetPercent as the header collapses. Example:
        // target 0.75 and alpha 0.5 give os 0.25 and (0.5 + 0.125) * 100 = 62.5, truncated to 62;
        // at alpha 1 it reaches 75. A target of exactly 0.5 stays at 50.
        int progress = 50;
        if (targetPercent > 0.5f) {
            float os = targetPercent - 0.5f;
            progress = (int) ((0.5f + os * alpha) * 100);
        } else if (targetPercent < 0.5f) {
            float os = 0.5f - targetPercent;
            progress = (int) ((0.5f - os * alpha) * 100);
        }

        progressBar.setProgress(progress);
    }


    /**
     * Each dialog entry calls ShareUtils with this activity as the PlatformActionListener, so the
     * results arrive in onComplete, onError and onCancel below. The two Weixin entries differ only
     * in the boolean they pass.
     */
    private void share(final MaterialBean material) {
        new CustomShareDialog.Builder(this)
                .setWeixinShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.doWeixinShare(mContext, material, false, VideoPlayActivity.this);
                    }
                })
                .setWeixinPyqShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.doWeixinShare(mContext, material, true, VideoPlayActivity.this);
                    }
                })
                .setWeiboShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.doWeiboShare(mContext, material, VideoPlayActivity.this);
                    }
                })
                .setQqShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.doQqShare(mContext, material, VideoPlayActivity.this);
                    }
                })
                .setQqZoneShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareUtils.doQzoneShare(mContext, material, VideoPlayActivity.this);
                    }
                })
                .create().show();
    }

    /**
     * Sends status 1 or -1 for the material's id and subject; both the response and any error are
     * ignored.
     */
    private void likeMaterial(MaterialBean material, int status) {
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .likeMaterial(PreferencesUtils.getUserId(mContext), material.id, material.subjectId, status)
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
                    public void onNext(BaseResponse response) {
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Invoked through the listener set on the adapter. On responseCode 0 it stores the new status
     * in the record from the related-materials response, refreshes the adapter with a null list
     * and that record, and broadcasts the subject id with the new status. It relies on record
     * having been set by getRelatedMaterials.
     */
    @Override
    public void onSubscribe(final String subjectId, final int focusStatus) {
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .focusSubject(PreferencesUtils.getUserId(this), subjectId, focusStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubscribeSubjectResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(SubscribeSubjectResponse response) {
                        if (response != null && response.responseCode == 0) {
                            record.isfocus = focusStatus;
                            mAdapter.setData(null, record);
                            BroadcastAction.sendSubjectStatusBroadCastAction(VideoPlayActivity.this,
                                    record.subjectId,
                                    focusStatus);
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pauses and resumes the shared video manager together with the activity.
        GSYVideoManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }


    @Override
    public void onBackPressed() {
        // When backFromWindowFull returns true, back has been used to leave fullscreen and the
        // activity stays open; otherwise all videos are released before the normal back handling.
        if (BankePlayer.backFromWindowFull(this)) {
            return;
        }
        BankePlayer.releaseAllVideos();
        super.onBackPressed();
    }

    /**
     * mAdapter is created in initViews, and record is set from the related-materials response;
     * both are null until then.
     */
    private VideoPlayAdapter mAdapter;
    private RelatedMaterialsResponse.Record record;


    /**
     * Only a successful share gives feedback, as a toast; errors and cancellations are ignored.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        alertToast("分享成功");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
