/*
 * Shows one material's shared page in a WebView and lets the user vote it up or down or share it.
 * The material arrives as a serializable intent extra placed there by start; without it the screen
 * sets up nothing beyond the bound views. A vote changes the result image and hides the container
 * at once, then sends the vote to the server without using the reply. Sharing opens a dialog whose
 * five targets all report back to this activity through the PlatformActionListener callbacks.
 */
package com.telbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.bean.MaterialBean;
import com.telbelio.dialog.CustomShareDialog;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.BaseResponse;
import com.telbelio.utils.PreferencesUtils;
import com.telbelio.utils.ShareUtils;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class H5PlayActivity extends SlidrCustomActionBarActivity implements PlatformActionListener {
    @Bind(R.id.action_bar_menu)
    View action_bar_menu;
    @Bind(R.id.container)
    View container;
    @Bind(R.id.ding)
    View ding;
    @Bind(R.id.cai)
    View cai;
    @Bind(R.id.result)
    ImageView result;
    /**
     * Set once in onCreate from the intent; when the extra is missing it stays null and no
     * listener that reads it is registered.
     */
    private MaterialBean material;
    private Animation mDingTranslateAnimation;
    private Animation mBuryTranslateAnimation;

    /**
     * 启动Activity
     *
     * @param context
     */
    public static void start(Context context, MaterialBean material) {
        Intent starter = new Intent(context, H5PlayActivity.class);
        starter.putExtra("MATERIAL", material);
        context.startActivity(starter);
    }

    /**
     * Both slides move along the x axis only and last 500 ms: the like one starts half the
     * parent's width to the left, the bury one half to the right, and each ends at the view's own
     * position.
     */
    private void initAnimation() {
        mDingTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.5f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        mBuryTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        mBuryTranslateAnimation.setDuration(500);
        mDingTranslateAnimation.setDuration(500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5play);
        ButterKnife.bind(this);
        material = (MaterialBean) getIntent().getSerializableExtra("MATERIAL");
        if (material != null) {
            // The title comes from the material's name, so the action bar is only set up when a
            // material is present.
            initCustomActionBar(material.materialname);
            initAnimation();
            WebView webview = (WebView) findViewById(R.id.webView);
            WebSettings webSettings = webview.getSettings();
            // JavaScript and script-opened windows are enabled for the page; the plain
            // WebViewClient keeps link navigation inside this WebView instead of handing it to
            // another app.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
            webview.setWebViewClient(new WebViewClient());
            webview.setWebChromeClient(new WebChromeClient());
            webview.loadUrl(material.shareurl);

            // Restores an earlier vote: 1 shows the like image, -1 the dislike image, and any
            // other value leaves the container visible.
            if (material.likeOrNot == 1) {
                setMaterialLikeStatus();
            } else if (material.likeOrNot == -1) {
                setMaterialDislikeStatus();
            }
            ding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image changes and the container hides before the request is sent, so the
                    // screen shows the vote even if the server call fails.
                    result.startAnimation(mDingTranslateAnimation);
                    setMaterialLikeStatus();
                    likeMaterial(1);
                }
            });
            cai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.startAnimation(mBuryTranslateAnimation);
                    setMaterialDislikeStatus();
                    likeMaterial(-1);

                }
            });
            action_bar_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
    }

    /**
     * Used both by the restore in onCreate and by the like click.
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

    private void likeMaterial(int likeOrNot) {
        // Sends the stored user id, the material's id and subject id, and the vote, 1 or -1. Every
        // callback is empty, so neither success nor failure changes the screen.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().likeMaterial(PreferencesUtils.getUserId(mContext),
                material.id, material.subjectId, likeOrNot)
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

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }


    /**
     * Each target hands the material and this activity, as the result listener, to ShareUtils; the
     * two WeChat options differ only in the boolean they pass.
     */
    private void share() {

        new CustomShareDialog.Builder(this).setWeixinShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.doWeixinShare(mContext, material, false, H5PlayActivity.this);
            }
        }).setWeixinPyqShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.doWeixinShare(mContext, material, true, H5PlayActivity.this);
            }
        }).setWeiboShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.doWeiboShare(mContext, material, H5PlayActivity.this);
            }
        }).setQqShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.doQqShare(mContext, material, H5PlayActivity.this);
            }
        }).setQqZoneShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.doQzoneShare(mContext, material, H5PlayActivity.this);
            }
        }).create().show();
    }

    /**
     * Only a completed share gives feedback; onError and onCancel below do nothing.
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
