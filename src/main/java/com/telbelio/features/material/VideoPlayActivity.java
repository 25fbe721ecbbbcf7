/*
 * Plays one material's video in a BankePlayer and lists related materials and subjects below it in
 * a RecyclerView, handling like, share and subject-follow actions raised by the list's adapter.
 * Callers come in through a start method with either a MaterialBean, which is shown at once, or a
 * PushMsgBean, whose ids are first turned into a material through a play-info request. On either
 * path init builds the adapter and player before the related-materials and related-subject
 * requests run, because their callbacks write into mAdapter. Every request here runs on an io
 * thread, delivers on the main thread and is registered with addSubscription.
 */
package com.telbelio.features.material;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.telbelio.R;
import com.telbelio.base.BaseActivity;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.PushMsgBean;
import com.telbelio.dialog.ShareDialog;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.PlayInfoRsp;
import com.telbelio.response.RelatedMaterialsResponse;
import com.telbelio.response.SubjectListResponse;
import com.telbelio.response.SubscribeSubjectResponse;
import com.telbelio.utils.PreferencesUtils;
import com.telbelio.utils.ShareUtils;
import com.telbelio.utils.Utils;
import com.telbelio.widget.player.BankePlayer;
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

public class VideoPlayActivity extends BaseActivity
        implements OnSubscribeListener, PlatformActionListener, VideoPlayAdapter.OnShareClickListener, VideoPlayAdapter.OnLikeClickListener {
    /**
     * These fields stay null until ButterKnife.bind in onCreate fills them through the generated
     * binder.
     */
    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.player)
    BankePlayer player;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Created only in initViews, so on the push-message path it stays null until play info has
     * arrived and init has run.
     */
    private VideoPlayAdapter mAdapter;
    /**
     * Subject record from the latest related-materials response; onSubscribe changes its isfocus
     * and hands it back to the adapter.
     */
    private RelatedMaterialsResponse.Record record;
    /**
     * Ids of the material on screen, set in onCreate from whichever extra is present; shareSuccess
     * and getRelativeSubject read these fields rather than taking parameters.
     */
    private String materialId;
    private String subjectId;
    /**
     * Intent extra keys; onCreate checks MATERIAL first, so an intent that carries both extras
     * shows the MaterialBean.
     */
    private static final String MATERIAL = "MATERIAL";
    private static final String MATERIAL_ID = "MATERIAL_ID";
    private static final String PUSH_MSG = "PUSH_MSG";

    /**
     * Releases any playing video before opening the screen, so a player on the calling screen
     * stops first.
     */
    public static void start(Context context, MaterialBean material) {
        BankePlayer.releaseAllVideos();
        Intent starter = new Intent(context, VideoPlayActivity.class);
        starter.putExtra(MATERIAL, material);
        context.startActivity(starter);
    }

    /**
     * Opens the screen like start, then finishes the calling screen after 800 ms; take(1) keeps
     * the interval to a single tick, so finish runs once. The context must be an Activity for the
     * cast.
     */
    public static void startAndFinish(final Context context, MaterialBean material) {
        BankePlayer.releaseAllVideos();
        Intent starter = new Intent(context, VideoPlayActivity.class);
        starter.putExtra(MATERIAL, material);
        context.startActivity(starter);
        Observable.interval(800, TimeUnit.MILLISECONDS)
                .take(1).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                ((Activity)context).finish();
            }
        });
    }

    /**
     * The push-message entry releases no player, and FLAG_ACTIVITY_NEW_TASK lets the context be
     * something other than an Activity.
     */
    public static void start(Context context, PushMsgBean pushMsg) {
        Intent starter = new Intent(context, VideoPlayActivity.class);
        starter.putExtra(PUSH_MSG, pushMsg);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    /**
     * Makes the screen closable with a swipe from the left edge. Only touches within 18% of the
     * width from that edge start a slide, and the slide closes once it passes a quarter of the
     * distance or is flung faster than the velocity threshold. It also initialises ShareSDK with
     * mContext.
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
                .edgeSize(0.18f) // The % of the screen that counts as the edge
                .listener(new SlidrListener() {
                    @Override
                    public void onSlideStateChanged(int state) {

                    }

                    @Override
                    public void onSlideChange(float percent) {

                    }

                    @Override
                    public void onSlideOpened() {

                    }

                    @Override
                    public void onSlideClosed() {
                        // Only a swipe that closes the screen stops the video; an abandoned one
                        // leaves it playing.
                        BankePlayer.releaseAllVideos();
                    }
                })
                .build();
        Slidr.attach(this, config);

        //ShareSDK
        ShareSDK.initSDK(mContext, "YOUR_SHARESDK_APP_KEY");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSlidr();
        setContentView(R.layout.activity_video_play);
        // Binds iv_back, player and recyclerView, which every line below uses, so it has to come
        // after setContentView.
        ButterKnife.bind(this);

        // The back icon stops the video before finishing, like onBackPressed but without the
        // fullscreen check.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BankePlayer.releaseAllVideos();
                finish();
            }
        });

        // Either extra may be missing; when neither is present the screen stays empty, with no
        // adapter, no player setup and no requests.
        MaterialBean material = (MaterialBean) getIntent().getSerializableExtra(MATERIAL);
        PushMsgBean msg = (PushMsgBean) getIntent().getSerializableExtra(PUSH_MSG);
        // init reads only the MaterialBean, so it can run before the id fields are set; the two
        // requests after the branch are what need them.
        if (material != null) {
            init(material);
            this.materialId = material.id;
            this.subjectId = material.subjectId;
        } else if (msg != null){
            this.materialId = msg.materialId;
            this.subjectId = msg.subjectId;
            // On this path the adapter and player exist only after play info arrives and init
            // runs, so the related lists are asked for then.
            getVideoinfo(msg.materialId, msg.subjectId);
            return;
        } else {
            return;
        }

        // Both requests write into mAdapter, which init has just created on this path.
        getRelatedMaterials(this.materialId, this.subjectId);
        getRelativeSubject();
    }

    private void init(MaterialBean material) {
        if (material != null) {
            initViews(material);
            initPlayer(material);
        }
    }

    /**
     * The activity passes itself as the adapter's listeners. The material becomes the adapter's
     * header item, which the like and share counters later change through getMaterial().
     */
    private void initViews(MaterialBean material) {
        mAdapter = new VideoPlayAdapter(mContext);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setMaterial(material);
        mAdapter.setListener(this, this, this);
    }

    private void initPlayer(MaterialBean material) {
        if (material == null) {
            return;
        }
        // A new ImageView on each call, which Glide fills asynchronously: the placeholder shows
        // until imgurl loads, and the image is cached on disk.
        ImageView thumb = new ImageView(mContext);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (thumb.getParent() != null) {
            ViewGroup viewParent = ((ViewGroup) thumb.getParent());
            viewParent.removeView(thumb);
        }
        Glide.with(mContext).load(material.imgurl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_big_pic)
                .into(thumb);
        player.setThumbImageView(thumb);

        String source1 = "" + material.videourl;
        player.setUp(source1, true, null, new Object[] {material});

        player.getTitleTextView().setVisibility(View.GONE);
        player.getBackButton().setVisibility(View.GONE);
        player.getShareButton().setVisibility(View.GONE);
        // Replaces the player's own fullscreen handling with a direct startWindowFullscreen call
        // from mContext.
        player.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.startWindowFullscreen(mContext, false, true);
            }
        });
        //设置旋转
        player.setRotateViewAuto(false);
        player.setLockLand(true);

        //设置全屏动画
        player.setShowFullAnimation(false);
        player.setNeedLockFull(true);
        // Autoplay needs both the stored setting, which defaults to false, and a Wi-Fi connection
        // when the screen opens; otherwise the user starts playback.
        boolean wifiAutoPlay = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTING_WIFI_AUTO_PLAY", false);
        if (wifiAutoPlay && Utils.isWifi(this)) {
            player.startPlayLogic();
        }
        // Muting sets the music stream's volume to 0 with no flags, so no volume UI appears; it
        // acts on the device's music stream, not on the player alone.
        boolean mutePlay = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTING_MUTE_PLAY", false);
        if (mutePlay) {
            //设置静音
            AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
    }

    /**
     * Turns a push message's ids into a full MaterialBean. Only the first record is used, and a
     * null or empty answer or an error, which is only printed, leaves the screen blank. On this
     * path the related lists are requested only from onNext, after init has created the adapter.
     */
    private void getVideoinfo(String materialId, String subjectId) {
        String userId = PreferencesUtils.getUserId(this);
        Subscription s = RetrofitHelper.getRetrofitHttpClientInstance()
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
                            getRelativeSubject();
                        }
                    }
                });
        addSubscription(s);
    }

    /**
     * Fills the list with related materials and keeps response.record for later follow toggles; a
     * null response or an error leaves the list as it was.
     */
    private void getRelatedMaterials(String materialId, String subjectId) {
        String userId = PreferencesUtils.getUserId(this);
        Subscription s = RetrofitHelper.getRetrofitHttpClientInstance()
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
        addSubscription(s);
    }

    /**
     * Called through the adapter to follow or unfollow a subject. The local record changes only
     * after the server answers with responseCode 0; the adapter then gets null for the list and
     * the updated record.
     */
    @Override
    public void onSubscribe(String subjectId, final int focusStatus) {
        Subscription s = RetrofitHelper.getRetrofitHttpClientInstance()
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
                        }
                    }
                });
        addSubscription(s);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback through the shared GSYVideoManager rather than through this activity's
        // player field.
        GSYVideoManager.onPause();
    }

    /**
     * When the player is in fullscreen, back only leaves fullscreen and the screen stays open; a
     * further back releases the video and finishes.
     */
    @Override
    public void onBackPressed() {
        if (BankePlayer.backFromWindowFull(this)) {
            return;
        }
        BankePlayer.releaseAllVideos();
        super.onBackPressed();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only a completed platform share counts and shows a toast; error and cancel are silent.
        shareSuccess();
        alertToast("分享成功");
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * Counts a share once the platform reports it complete. It bumps the header item's counter
     * locally and ignores the server's answer.
     */
    private void shareSuccess() {
        // A null or empty materialId skips both the local count bump and the server update.
        if (TextUtils.isEmpty(materialId)) {
            return;
        }
        // getMaterial() is the header item, so notifying position 0 redraws the new count before
        // the server replies.
        mAdapter.getMaterial().showSharenum++;
        mAdapter.notifyItemChanged(0);
        String userId = PreferencesUtils.getUserId(this);
        Subscription s = RetrofitHelper.getRetrofitHttpClientInstance()
                .updateSharenum(userId, materialId)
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

                    }
                });
        addSubscription(s);
    }

    /**
     * Each of the five dialog buttons passes the same material to a ShareUtils call with this
     * activity as the PlatformActionListener, so a completed share on any platform reaches
     * onComplete and shareSuccess. The two WeChat buttons differ only in the boolean they pass.
     */
    @Override
    public void onShareClick(final MaterialBean material) {
        new ShareDialog.Builder(this)
                .setWeixinShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareUtils.doWeixinShare(mContext, material, false, VideoPlayActivity.this);
                    }
                })
                .setWeixinPyqShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareUtils.doWeixinShare(mContext, material, true, VideoPlayActivity.this);
                    }
                })
                .setWeiboShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareUtils.doWeiboShare(mContext, material, VideoPlayActivity.this);
                    }
                })
                .setQqShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareUtils.doQqShare(mContext, material, VideoPlayActivity.this);
                    }
                })
                .setQqZoneShareClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareUtils.doQzoneShare(mContext, material, VideoPlayActivity.this);
                    }
                })
                .create().show();
    }

    /**
     * A status of 1 likes and any other value unlikes. The header item's flag and count change
     * only after responseCode 0, and a failed request changes nothing. For example, showLikenum 5
     * with status 1 becomes 6 with likeOrNot 1, and a later status 0 brings it back to 5.
     */
    @Override
    public void onLikeClick(MaterialBean material, final int status) {
        String userId = PreferencesUtils.getUserId(mContext);
        Subscription s = RetrofitHelper.getRetrofitHttpClientInstance()
                .likeMaterial(userId, material.id, material.subjectId, status)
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
                        if (baseResponse != null && baseResponse.responseCode == 0) {
                            if (status == 1) {
                                mAdapter.getMaterial().likeOrNot = 1;
                                mAdapter.getMaterial().showLikenum++;
                            } else {
                                mAdapter.getMaterial().likeOrNot = 0;
                                mAdapter.getMaterial().showLikenum--;
                            }
                            mAdapter.notifyItemChanged(0);
                        }
                    }
                });
        addSubscription(s);
    }

    /**
     * Reads the subjectId and materialId fields rather than parameters; onCreate sets both before
     * either path reaches this call.
     */
    private void getRelativeSubject() {
        Subscription s = RetrofitHelper.getRetrofitHttpClientInstance()
                .getRelativeSubject(subjectId, materialId)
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
                        if (response != null) {
                            mAdapter.setSubjects(response.records);
                        }
                    }
                });
        addSubscription(s);
    }
}
