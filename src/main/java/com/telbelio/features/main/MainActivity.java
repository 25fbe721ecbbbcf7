/*
 * Hosts the three main tabs as fragments in one container and switches between them by showing one
 * and hiding the others. onCreate binds views, checks the app version when on Wi-Fi, creates or
 * restores the fragments, and selects the starting tab, which is the subscribe tab when opened
 * from a push. It also shows a one-time guide overlay and fetches the splash list. The fetched
 * splash JSON is cached in shared preferences under SPLASH_BUFFER and each picture is downloaded
 * in the background for SplashActivity to use on a later launch. Network work is registered
 * through addSubscription, and switching to the recommend or subscribe tab sends an analytics
 * event.
 */
package com.telbelio.features.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.telbelio.R;
import com.telbelio.base.BaseActivity;
import com.telbelio.bean.SplashBean;
import com.telbelio.features.main.index.IndexFragment;
import com.telbelio.features.main.mine.MineFragment;
import com.telbelio.features.main.subscribe.SubscribeFragment;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.GetAppVerResponse;
import com.telbelio.response.SplashRsp;
import com.telbelio.service.UpdateAppService;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {
    /**
     * Intent extra key; when true, setTab opens the subscribe tab instead of the recommend tab.
     */
    public static final String PUSH_OPEN = "PUSH_OPEN";

    /**
     * Fragment tags let initFragment find the already restored fragments after the activity is
     * recreated.
     */
    private static final String TAG_MINEFRAGMENT = "MineFragment";
    private static final String TAG_RECOMMENDFRAGMENT = "IndexFragment";
    private static final String TAG_SUBSCRIBEFRAGMENT = "SubscribeFragment";

    @Bind(R.id.tab_mine)
    View mTabMine;
    @Bind(R.id.tab_recommend)
    View mTabRecommend;
    @Bind(R.id.tab_subscribe)
    View mTabSubscribe;

    private MineFragment mineFragment;
    private IndexFragment recommendFragment;
    private SubscribeFragment subscribeFragment;

    /**
     * 0 is recommend, 1 is subscribe and 2 is mine. Tapping the tab that is already current
     * scrolls it to the top instead of switching.
     */
    private int currentIndex = 0;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long clickTime = 0;


    /**
     * The flag goes into the PUSH_OPEN extra that setTab reads.
     */
    public static void startMainActivity(Activity activity, boolean fromPush) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(PUSH_OPEN, fromPush);
        activity.startActivity(intent);
    }

    public static void startMainActivity(Activity activity) {
        startMainActivity(activity, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        init(savedInstanceState);

        getSplah();
    }

    private void init(Bundle savedInstanceState) {
        checkAppVersion();
        // Must run before setTab, because setFragment shows and hides these fragment fields.
        initFragment(savedInstanceState);
        setTab();
        setClickListener();

        // Runs after setContentView, since it looks up the guide overlay view in this layout.
        _firstIn();
    }

    private void initFragment(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        // On a fresh start all three fragments are added to the container at once and later only
        // shown or hidden. After recreation the fragment manager has restored them, so they are
        // found again by tag, and a new instance is used only when a tag is missing.
        if (savedInstanceState == null) {
            recommendFragment = IndexFragment.newInstance();
            subscribeFragment = SubscribeFragment.newInstance();
            mineFragment = MineFragment.newInstance();
            fm.beginTransaction()
                    .add(R.id.container, recommendFragment, TAG_RECOMMENDFRAGMENT)
                    .add(R.id.container, subscribeFragment, TAG_SUBSCRIBEFRAGMENT)
                    .add(R.id.container, mineFragment, TAG_MINEFRAGMENT)
                    .commit();
        } else {
            recommendFragment = (IndexFragment) fm.findFragmentByTag(TAG_RECOMMENDFRAGMENT);
            if (recommendFragment == null) {
                recommendFragment = IndexFragment.newInstance();
            }
            subscribeFragment = (SubscribeFragment) fm.findFragmentByTag(TAG_SUBSCRIBEFRAGMENT);
            if (subscribeFragment == null) {
                subscribeFragment = SubscribeFragment.newInstance();
            }
            mineFragment = (MineFragment) fm.findFragmentByTag(TAG_MINEFRAGMENT);
            if (mineFragment == null) {
                mineFragment = MineFragment.newInstance();
            }
        }
    }

    private void setTab() {
        // Defaults to false, so a normal launch opens the recommend tab.
        boolean fromPush = this.getIntent().getBooleanExtra(PUSH_OPEN, false);
        if (fromPush) {
            setFragment(1);
        } else {
            setFragment(0);
        }
    }

    private void setClickListener() {
        mTabRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat tap on the current recommend tab scrolls it to the top rather than
                // redoing the transaction.
                if (currentIndex == 0) {
                    recommendFragment.backtoTop();
                } else {
                    setFragment(0);
                }
            }
        });

        mTabSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex == 1) {
                    subscribeFragment.backtoTop();
                } else {
                    setFragment(1);
                }
            }
        });

        mTabMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mine tab has no repeat-tap case, so each tap reruns setFragment(2) and
                // refetches user info.
                setFragment(2);
            }
        });
    }

    /**
     * Updates currentIndex, the selected state of the three tab views and the visible fragment
     * together. Positions other than 0 to 2 change nothing.
     */
    private void setFragment(int position) {
        switch (position) {
            case 0:
                currentIndex = 0;

                mTabRecommend.setSelected(true);
                mTabSubscribe.setSelected(false);
                mTabMine.setSelected(false);

                getSupportFragmentManager().beginTransaction()
                        .show(recommendFragment)
                        .hide(subscribeFragment)
                        .hide(mineFragment)
                        .commit();
                // Only the recommend and subscribe tabs send an analytics hit; the mine tab sends
                // none.
                pageHitRecommend();
                break;

            case 1:
                currentIndex = 1;

                mTabRecommend.setSelected(false);
                mTabSubscribe.setSelected(true);
                mTabMine.setSelected(false);

                getSupportFragmentManager().beginTransaction()
                        .hide(recommendFragment)
                        .show(subscribeFragment)
                        .hide(mineFragment)
                        .commit();
                pageHitSubscribe();
                break;
            case 2:
                currentIndex = 2;

                mTabRecommend.setSelected(false);
                mTabSubscribe.setSelected(false);
                mTabMine.setSelected(true);

                getSupportFragmentManager().beginTransaction()
                        .hide(recommendFragment)
                        .hide(subscribeFragment)
                        .show(mineFragment)
                        .commit();
                // User info is fetched every time the mine tab is shown.
                mineFragment.getUserInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        exitDoubleClick();
    }

    private void exitDoubleClick() {
        // Example: a press at 10000 ms with clickTime 0 gives a difference over 2000, so the toast
        // shows and clickTime becomes 10000. A press at 11500 gives a difference of 1500, so the
        // activity finishes. A press at 12500 would show the toast again.
        if (System.currentTimeMillis() - clickTime > 2000) {
            alertToast(R.string.click_again_exit);
            clickTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the window and its token still exist.
        fixFocusedViewLeak();
        super.onDestroy();
    }

    private void fixFocusedViewLeak() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // Calls InputMethodManager's windowDismissed by reflection with this window's token.
            // Any failure, such as the method being absent on the running platform, is printed and
            // destruction continues.
            Method m = InputMethodManager.class.getDeclaredMethod("windowDismissed",
                    new Class[]{IBinder.class});

            m.invoke(imm, new Object[]{getWindow().getDecorView().getWindowToken()});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 版本更新
     */
    private void checkAppVersion() {
        //检测当前网络连接状态
        boolean isWiFi = Utils.isWifi(this);

        // Off Wi-Fi the version check is skipped entirely for this launch.
        if (isWiFi) {
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .getAppVersion()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetAppVerResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(GetAppVerResponse response) {
                            if (response != null) {
                                check(response);
                            }
                        }
                    });
            addSubscription(subscription);
        }
    }

    private void check(final GetAppVerResponse getAppVerResponse) {
        // Without a download URI there is nothing to offer, so no dialog is shown.
        if (getAppVerResponse == null || TextUtils.isEmpty(getAppVerResponse.downloadURI)) {
            return;
        }

        // The minVersionCode last offered as an optional update is stored by savePreferences and
        // defaults to 0.
        int lastVersionCode = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("APP_UPDATE_VERSION_CODE", 0);

        int newVersionCode = getAppVerResponse.minVersionCode;

        // Example: stored 0, minVersionCode 12 and installed 10 show the dialog. After an optional
        // prompt 12 is stored, so 12 < 12 fails on later launches. A forced prompt stores nothing,
        // so it returns each launch until the installed code reaches 12.
        if (lastVersionCode < newVersionCode) {
            int curVersionCode = Utils.getAppVersionCode(this);

            if (curVersionCode < getAppVerResponse.minVersionCode) {
                boolean isForceUpdate = false;
                // Only the value 1 forces the update; any other value makes it optional.
                if (getAppVerResponse.forceUpdate == 1) {
                    isForceUpdate = true;
                }
                showUpdateDialog(getAppVerResponse, isForceUpdate);
            }
        }
    }

    private void showUpdateDialog(final GetAppVerResponse getAppVerResponse, boolean isForceUpdate) {
        String title = "发现新版本";
        String message = "最新版本：" + getAppVerResponse.versionNo + "\n\n" + getAppVerResponse.description;

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpdateService(getAppVerResponse.downloadURI);
                    }
                });

        if (isForceUpdate) {
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                }
            });

            // A non-cancelable dialog can only be left through update or exit.
            builder.setCancelable(false);
        } else {

            // The code is saved when the optional dialog is shown, not when the user declines, so
            // each minVersionCode is offered once.
            savePreferences(getAppVerResponse.minVersionCode);

            builder.setNegativeButton("以后再说", null);
        }

        AlertDialog alertDialog = builder.show();

        // getButton is called after show because the buttons exist only once the dialog is built.
        // Both branches set a negative button, so btnCancel is present.
        Button btnOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnCancel = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        btnCancel.setTextColor(ContextCompat.getColor(this, R.color.dialog_btn_negative));
        btnCancel.setTextSize(14);
        btnOk.setTextColor(ContextCompat.getColor(this, R.color.dialog_btn_positive));
        btnOk.setTextSize(14);
    }

    private void startUpdateService(String url) {
        Intent intent = new Intent(this, UpdateAppService.class);
        // The download URL is handed to UpdateAppService through this extra.
        intent.putExtra(UpdateAppService.DOWNLAOD_URL, url);
        startService(intent);
    }

    private void savePreferences(int versionCode) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt("APP_UPDATE_VERSION_CODE", versionCode)
                .apply();
    }

    /**
     * 切换到推荐tab时阿里自定义埋点逻辑
     */
    private void pageHitRecommend() {
        // Sends a custom event named "recommend" on page "Main" through the default analytics
        // tracker.
        MANHitBuilders.MANCustomHitBuilder customHitBuilder = new MANHitBuilders.MANCustomHitBuilder("recommend");
        customHitBuilder.setEventPage("Main");
        customHitBuilder.setProperty("recommend", "recommend");
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().getDefaultTracker().send(customHitBuilder.build());
    }

    /**
     * 切换到订阅tab时阿里自定义埋点逻辑
     */
    private void pageHitSubscribe() {
        // Same as pageHitRecommend, but with the event name and property "subscribe".
        MANHitBuilders.MANCustomHitBuilder customHitBuilder = new MANHitBuilders.MANCustomHitBuilder("subscribe");
        customHitBuilder.setEventPage("Main");
        customHitBuilder.setProperty("subscribe", "subscribe");
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().getDefaultTracker().send(customHitBuilder.build());
    }

    private void _firstIn() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The same FIRST_IN_V4 flag decides in SplashActivity whether the selection screen opens
        // first.
        boolean firstIn = preferences.getBoolean("FIRST_IN_V4", true);
        if (firstIn) {
            final View guide = findViewById(R.id.guide_overlay);
            guide.setVisibility(View.VISIBLE);
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide.setVisibility(View.GONE);
                }
            });

            // The flag is cleared as soon as the overlay is shown, not when it is tapped, so it
            // appears on one launch only even if the user leaves without tapping.
            preferences.edit().putBoolean("FIRST_IN_V4", false).apply();
        }
    }

    private void getSplah() {
        // Requests the splash list for the "16_9" ratio and the "android" platform as a raw body,
        // so the exact JSON text can be cached.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .getSplashImage("16_9", "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                if (responseBody != null) {
                    try {
                        // An IOException while reading the body is printed and leaves the cache
                        // unchanged.
                        String buffer = responseBody.string();
                        _parseJson(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        addSubscription(subscription);
    }

    /**
     * Empty, malformed or record-less JSON clears SPLASH_BUFFER, so SplashActivity falls back to
     * its bundled image. Otherwise the raw JSON is cached and each entry's picture is downloaded.
     */
    public void _parseJson(String json) {

        LogUtils.e(TAG, "json >> " + json);

        if (TextUtils.isEmpty(json)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SPLASH_BUFFER", "").apply();
        } else {
            Gson gson = new Gson();
            SplashRsp splashRsp = null;
            try {
                splashRsp = gson.fromJson(json, new TypeToken<SplashRsp>(){}.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (splashRsp == null || splashRsp.records == null || splashRsp.records.isEmpty()) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SPLASH_BUFFER", "").apply();
            } else {
                List<SplashBean> splashList = splashRsp.records;
                // The unfiltered JSON is stored; SplashActivity applies the begin/expire check
                // when it reads the cache.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SPLASH_BUFFER", json).apply();

                for (SplashBean splash : splashList) {
                    String picUrl = splash.pic_url;
                    // Every entry's picture is downloaded, including ones whose date window has
                    // not started or has already ended.
                    downloadSplash(picUrl);
                }
            }
        }
    }

    private void downloadSplash(final String picUrl) {
        // The download runs on an io thread. The emitted string only marks that the call returned
        // and is logged in onNext.
        Subscription subscribe = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Utils.downLoadPicWithGlide(MainActivity.this, picUrl);
                subscriber.onNext("YES GET IT");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                LogUtils.e(TAG, "s >> " + s);
            }
        });

        addSubscription(subscribe);
    }

}
