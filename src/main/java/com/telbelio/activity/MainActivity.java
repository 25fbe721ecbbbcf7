/*
 * Hosts the recommend, subscribe and mine tabs as fragments stacked in one container, switched by
 * showing one and hiding the other two. Start-up follows a fixed order: an update check on Wi-Fi
 * only, fragment creation or recovery, choosing the first tab, wiring the tab clicks, then the
 * one-time guide overlay. currentIndex records the visible tab, so a second tap on recommend or
 * subscribe calls backtoTop instead of switching. Back needs two presses within two seconds to
 * leave, and the server response decides whether the update dialog is mandatory.
 */
package com.telbelio.activity;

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
import com.telbelio.fragment.MineFragment;
import com.telbelio.fragment.RecommendFragment;
import com.telbelio.fragment.SubscribeFragment;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.GetAppVerResponse;
import com.telbelio.service.UpdateAppService;
import com.telbelio.utils.BankeUtils;

import java.lang.reflect.Method;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MainActivity extends BaseActivity {

    /**
     * Intent extra flag: when it is true, setTab opens the subscribe tab instead of recommend.
     */
    public static final String PUSH_OPEN = "PUSH_OPEN";

    /**
     * Tags used to find the same fragment instances again after the activity is recreated.
     */
    private static final String TAG_RECOMMENDFRAGMENT = "RecommendFragment";
    private static final String TAG_SUBSCRIBEFRAGMENT = "SubscribeFragment";
    private static final String TAG_MINEFRAGMENT = "MineFragment";

    @Bind(R.id.tab_recommend)
    View mTabRecommend;
    @Bind(R.id.tab_subscribe)
    View mTabSubscribe;
    @Bind(R.id.tab_mine)
    View mTabMine;

    private RecommendFragment recommendFragment;
    private SubscribeFragment subscribeFragment;
    private MineFragment mineFragment;

    /**
     * Index of the visible tab: 0 is recommend, 1 is subscribe and 2 is mine. Only setFragment
     * writes it.
     */
    private int currentIndex = 0;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. At 0, the first
     * press always shows it.
     */
    private long clickTime = 0;

    public static void startMainActivity(Activity activity, boolean pushOpen) {
        Intent i = new Intent(activity, MainActivity.class);
        i.putExtra(MainActivity.PUSH_OPEN, pushOpen);
        activity.startActivity(i);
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
    }

    private void init(Bundle savedInstanceState) {
        // The version request starts first, but its dialog appears only later, when the response
        // reaches the main thread.
        checkAppVersion();
        initFragment(savedInstanceState);
        setTab();
        setClickListener();
        _firstIn();
    }

    private void initFragment(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        // On a fresh start all three fragments are created and added in one transaction. After
        // recreation the fragment manager has restored them, so they are looked up by tag instead
        // of being added a second time.
        if (savedInstanceState == null) {
            recommendFragment = RecommendFragment.newInstance();
            subscribeFragment = SubscribeFragment.newInstance();
            mineFragment = MineFragment.newInstance();
            fm.beginTransaction()
                    .add(R.id.container, recommendFragment, TAG_RECOMMENDFRAGMENT)
                    .add(R.id.container, subscribeFragment, TAG_SUBSCRIBEFRAGMENT)
                    .add(R.id.container, mineFragment, TAG_MINEFRAGMENT)
                    .commit();
        } else {
            recommendFragment = (RecommendFragment) fm.findFragmentByTag(TAG_RECOMMENDFRAGMENT);
            // A tag that was not restored falls back to a new instance.
            if (recommendFragment == null) recommendFragment = RecommendFragment.newInstance();
            subscribeFragment = (SubscribeFragment) fm.findFragmentByTag(TAG_SUBSCRIBEFRAGMENT);
            if (subscribeFragment == null) subscribeFragment = SubscribeFragment.newInstance();
            mineFragment = (MineFragment) fm.findFragmentByTag(TAG_MINEFRAGMENT);
            if (mineFragment == null) mineFragment = MineFragment.newInstance();
        }
    }

    private void setTab() {
        boolean openPush = getIntent().getBooleanExtra(PUSH_OPEN, false);
        if (openPush) {
            setFragment(1);
        } else {
            setFragment(0);
        }
    }

    private void setClickListener() {
        mTabRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Tapping the tab that is already showing calls the fragment's backtoTop instead of
               // running setFragment again.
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
                if (currentIndex == 1 ) {
                    subscribeFragment.backtoTop();
                } else {
                    setFragment(1);
                }
            }
        });
        mTabMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mine tab has no backtoTop branch, so a tap always reselects it.
                setFragment(2);
            }
        });
    }

    /**
     * Sets the selected state, then shows the chosen fragment and hides the other two in one
     * transaction. It sends an analytics hit for tabs 0 and 1 only, and any position outside 0 to
     * 2 changes nothing.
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
                break;
        }
    }

    @Override
    public void onBackPressed() {
        exitDoubleClick();
    }

    /**
     * Example: with clickTime 0, a press at 10000 ms differs by 10000, which is over 2000, so the
     * toast shows and clickTime becomes 10000. A second press at 11500 differs by 1500 and
     * finishes. A gap of exactly 2000 also finishes, because the test is strictly greater.
     */
    private void exitDoubleClick() {
        if ((System.currentTimeMillis() - clickTime) > 2000) {
            alertToast(R.string.click_again_exit);
            clickTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before the base class's onDestroy, while getWindow still gives this activity's
        // decor view.
        fixFocusedViewLeak();
        super.onDestroy();
    }

    /**
     * Calls InputMethodManager's windowDismissed method by reflection, passing this window's
     * token. If the method is missing or the call throws, the exception is only printed.
     */
    private void fixFocusedViewLeak() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            Method m = InputMethodManager.class.getDeclaredMethod("windowDismissed",
                    new Class[] {IBinder.class });
            m.invoke(imm, getWindow().getDecorView().getWindowToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAppVersion() {
        // The version request is made only on Wi-Fi. On other networks no check happens during
        // this start.
        boolean isWifi = BankeUtils.isWifi(this);
        if (isWifi) {
            mCompositeSubscription = new CompositeSubscription();
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().getAppVersion()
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

    private void check(final GetAppVerResponse response) {
        // Without a download address there is nothing to install, so no dialog is shown.
        if (response == null || TextUtils.isEmpty(response.downloadURI)) return;
        // Holds the minVersionCode the user last chose to postpone, or 0 when there is none.
        int localVersionCode = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("APP_UPDATE_VERSION_CODE", 0);
        int versionCode = response.minVersionCode;
        // Example: stored 0, server minVersionCode 12 and installed version 10 pass both tests and
        // show the dialog. A stored 12, or an installed version of 12 or more, shows nothing.
        if (localVersionCode < versionCode) {
            int curVersionCode = BankeUtils.getAppVersionCode(this);
            if (curVersionCode < response.minVersionCode) {
                boolean force = false;
                // forceUpdate 1 makes the dialog mandatory, and any other value leaves it
                // optional.
                if (response.forceUpdate == 1) {
                    force = true;
                }
                showUpdateDialog(response, force);
            }
        }
    }

    private void showUpdateDialog(final GetAppVerResponse response, boolean force) {
        String title = "发现新版本";
        String message = "最新版本：" + response.versionNo + "\n\n" + response.description;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpdateService(response.downloadURI);
                    }
                });
        // A forced dialog cannot be cancelled by back or an outside touch, and its only choice
        // besides updating is leaving the screen.
        if (force) {
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setCancelable(false);
        } else {
            // The minimum is stored when the optional dialog is shown, so each minimum prompts
            // only once and a higher one prompts again. Forced updates are never stored, so they
            // prompt on every start on Wi-Fi.
            savePreferences(response.minVersionCode);
            builder.setNegativeButton("以后再说", null);
        }
        AlertDialog dialog = builder.show();
        // The dialog's buttons can be fetched only after show, so they are styled once
        // builder.show returns.
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(ContextCompat.getColor(this, R.color.dialog_btn_negative));
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(ContextCompat.getColor(this, R.color.dialog_btn_positive));
        btnPositive.setTextSize(14);
    }

    private void startUpdateService(String apkUrl) {
        Intent intent = new Intent(this, UpdateAppService.class);
        // The download address goes to UpdateAppService under its DOWNLAOD_URL extra.
        intent.putExtra(UpdateAppService.DOWNLAOD_URL, apkUrl);
        startService(intent);
    }

    private void savePreferences(int versionCode) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("APP_UPDATE_VERSION_CODE", versionCode).apply();
    }

    /**
     * Sends a custom analytics event on the Main page for the recommend tab. pageHitSubscribe
     * below does the same for subscribe.
     */
    private void pageHitRecommend() {
        MANHitBuilders.MANCustomHitBuilder hitBuilder =
                new MANHitBuilders.MANCustomHitBuilder("recommend");
        hitBuilder.setEventPage("Main");
        hitBuilder.setProperty("recommend", "recommend");
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().getDefaultTracker().send(hitBuilder.build());
    }

    private void pageHitSubscribe() {
        MANHitBuilders.MANCustomHitBuilder hitBuilder =
                new MANHitBuilders.MANCustomHitBuilder("subscribe");
        hitBuilder.setEventPage("Main");
        hitBuilder.setProperty("subscribe", "subscribe");
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().getDefaultTracker().send(hitBuilder.build());
    }

    private void _firstIn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // FIRST_IN_V4 defaults to true, so the guide overlay appears on the first launch only. The
        // flag is cleared as soon as the overlay is shown, not when it is tapped away, so the
        // overlay will not come back even if the app closes first.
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
            preferences.edit().putBoolean("FIRST_IN_V4", false).apply();
        }
    }

}
