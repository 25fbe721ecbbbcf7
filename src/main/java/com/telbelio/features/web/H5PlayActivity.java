/*
 * Shows one material's page in a WebView and offers liking and sharing for it. The material
 * arrives as a serializable intent extra, which start puts there after releasing all player
 * videos. onCreate sets up the web view and the like and share controls. Like and share clicks
 * send Rx requests on the IO thread. Results come back on the main thread and change the
 * material's counters in place before the labels are redrawn. Sharing goes through a dialog whose
 * platform callbacks come back to this activity as its PlatformActionListener.
 */
package com.telbelio.features.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.bean.MaterialBean;
import com.telbelio.dialog.ShareDialog;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.BaseResponse;
import com.telbelio.utils.PreferencesUtils;
import com.telbelio.utils.ShareUtils;
import com.telbelio.widget.player.BankePlayer;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The annotated fields stay null until ButterKnife.bind runs in onCreate.
 */
public class H5PlayActivity extends SlidrCustomActionBarActivity implements PlatformActionListener {


    @Bind(R.id.webView)
    WebView webview;
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.share)
    View share;
    @Bind(R.id.action_bar_menu)
    View action_bar_menu;

    @Bind(R.id.like)
    View like;
    @Bind(R.id.iv_like)
    ImageView mIvLike;
    @Bind(R.id.tv_like)
    TextView mTvLike;
    @Bind(R.id.tv_share)
    TextView mTvShare;
    /**
     * Read from the intent and changed in place by the like and share callbacks, so the page, icon
     * and counters all read this one object.
     */
    private MaterialBean material;

    /**
     * The extra key "MATERIAL" must match the key read back in onCreate.
     */
    public static void start(Context mContext, MaterialBean normalMaterialBean) {
        BankePlayer.releaseAllVideos();//要释放播放器
        Intent intent = new Intent(mContext, H5PlayActivity.class);
        intent.putExtra("MATERIAL", normalMaterialBean);
        mContext.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5play);

        // This must follow setContentView, because binding looks up views in the inflated layout.
        ButterKnife.bind(this);
        material = (MaterialBean) getIntent().getSerializableExtra("MATERIAL");
        // Without a material the page stays blank, and no listeners or counters are set.
        if (material == null) {
            return;
        }
        //初始化ActionBar
        initCustomActionBar(material.materialname);
        //初始化WebView
        WebSettings settings = webview.getSettings();
        //允许加载js
        settings.setJavaScriptEnabled(true);
        // Supports content with "window.open()"
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Supports multiple windows
        settings.setSupportMultipleWindows(true);
        // A plain WebViewClient keeps links the page follows inside this WebView instead of
        // passing them to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // For example, 40 shows the bar at 40 percent, and 100 hides it until the next
                // load reports progress again.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });

        webview.loadUrl(material.shareurl);

        {
            setLikeNum();
            setShareNum();
            // 1 means liked and 0 means not liked; any other value keeps the icon set by the
            // layout.
            if (material.likeOrNot == 1) {
                mIvLike.setImageResource(R.drawable.video_like_clock_icon);
            } else if (material.likeOrNot == 0) {
                mIvLike.setImageResource(R.drawable.video_like_default_icon);
            }
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This requests the opposite of the current state, so a liked material (1)
                    // sends 0 and an unliked one sends 1.
                    likeMaterial(material.likeOrNot == 1 ? 0 : 1);
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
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
     * The icon, flag and count change only once the server answers with responseCode 0. A null
     * response, another code or an error leaves everything as it was. For example, liking at
     * showLikenum 999 stores 1000, which setLikeNum shows as "999+".
     */
    private void likeMaterial(final int status) {
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().likeMaterial(
                PreferencesUtils.getUserId(mContext), material.id, material.subjectId, status)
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
                        if (response == null || response.responseCode != 0) {
                            return;
                        }
                        if (status == 1) {
                            material.likeOrNot = 1;
                            mIvLike.setImageResource(R.drawable.video_like_clock_icon);
                            material.showLikenum++;
                            setLikeNum();
                        } else if (status == 0) {
                            material.likeOrNot = 0;
                            mIvLike.setImageResource(R.drawable.video_like_default_icon);
                            material.showLikenum--;
                            setLikeNum();
                        }
                    }
                });
        // The subscription is handed to the base class's addSubscription.
        addSubscription(subscription);
    }

    /**
     * Counts above 999 are shown as "999+"; anything up to 999, including zero or a negative
     * value, is shown as the plain number.
     */
    private void setLikeNum() {
        String text;
        if (material.showLikenum > 999) {
            text = "999+";
        } else {
            text = String.valueOf(material.showLikenum);
        }
        mTvLike.setText(text);

    }

    /**
     * Uses the same 999+ cap as setLikeNum, applied to showSharenum.
     */
    private void setShareNum() {
        String text;
        if (material.showSharenum > 999) {
            text = "999+";
        } else {
            text = String.valueOf(material.showSharenum);
        }
        mTvShare.setText(text);
    }


    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    /**
     * Each of the five dialog targets passes this activity as the listener, so a finished share
     * reaches onComplete below.
     */
    private void share() {
        new ShareDialog.Builder(this).setWeixinShareClickListener(new View.OnClickListener() {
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
     * The share count is raised in onCompleted rather than onNext, so any completed request bumps
     * it whatever the response code. An error skips the bump.
     */
    private void shareSuccess() {
        String userId = PreferencesUtils.getUserId(this);
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().updateSharenum(userId, material.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        material.showSharenum++;
                        setShareNum();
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
     * Called when the share platform reports success. It asks the server to count the share and
     * shows a toast; error and cancel do nothing.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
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
     * Reloading throws away the page's current state each time the activity leaves the foreground,
     * for example while another app handles a share. Anything the page was playing stops.
     */
    @Override
    protected void onPause() {
        super.onPause();
        webview.reload();
    }
}
