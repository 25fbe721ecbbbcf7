/*
 * Shows a full-screen start page for a few seconds, then opens either the subject selection screen
 * or the main screen. It reads the splash JSON that MainActivity caches in default shared
 * preferences under SPLASH_BUFFER. It keeps the entries whose begin/expire window contains the
 * current time and looks up the first kept entry's picture on an io thread before the countdown
 * starts. With no usable entry it shows the bundled image and counts down at once. The picture
 * lookup and the countdown share one CompositeSubscription, which _startNew clears and onDestroy
 * unsubscribes. A skip tap or the end of the countdown leads to _startNew, which also finishes
 * this activity.
 */
package com.telbelio.features.guide.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.bean.SplashBean;
import com.telbelio.features.guide.select.SelectSubjectActivity;
import com.telbelio.features.main.MainActivity;
import com.telbelio.response.SplashRsp;
import com.telbelio.utils.DateUtils;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.Utils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 开屏页
 */

public class SplashActivity extends Activity {

    /**
     * Created on first use in addSubscription, so it stays null until something has been
     * subscribed; onDestroy and _startNew both check for null.
     */
    private CompositeSubscription mCompositeSubscription;

    @Bind(R.id.tv_skip)
    TextView mSkip;

    @Bind(R.id.iv)
    ImageView mSplashImg;

    /**
     * Seconds shown on the skip label. The countdown emits countTime down to 0, which is countTime
     * + 1 values spread over countTime seconds.
     */
    private int countTime = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the splash layout is drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Binding must happen before mSkip and mSplashImg are used below; until then both fields
        // are null.
        ButterKnife.bind(this);

        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap leaves at once, even while the picture lookup or countdown is pending;
                // _startNew clears both so neither fires afterwards.
                _startNew();
            }
        });

        getSplashImg();
    }

    /**
     * Left empty so the back key cannot dismiss the splash; leaving goes only through _startNew.
     */
    @Override
    public void onBackPressed() {

    }

    public void getSplashImg() {

        // The empty default makes a first launch, or a cache that MainActivity cleared, take the
        // _noAd path.
        String buffer = PreferenceManager.getDefaultSharedPreferences(this).getString("SPLASH_BUFFER", "");

        LogUtils.e("SplashActivity", "buffer >> " + buffer);

        if (TextUtils.isEmpty(buffer)) {
            _noAd();
        } else {
            Gson gson = new Gson();
            SplashRsp splashRsp = null;
            try {
                // Malformed JSON is caught here and leaves splashRsp null, which the check below
                // turns into _noAd.
                splashRsp = gson.fromJson(buffer, new TypeToken<SplashRsp>(){}.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (splashRsp == null || splashRsp.records == null || splashRsp.records.isEmpty()) {
                _noAd();
            } else {
                List<SplashBean> splashList = splashRsp.records;
                List<SplashBean> filteredSplash = new ArrayList<>();

                for (SplashBean splash : splashList) {
                    String startDate = splash.beginDate;
                    String endDate = splash.expireDate;
                    long start = DateUtils.dateToStamp(startDate);
                    long end = DateUtils.dateToStamp(endDate);

                    LogUtils.e("SPLASH", "start >> " + start);
                    LogUtils.e("SPLASH", "end >> " + end);
                    LogUtils.e("SPLASH", "cur >> " + System.currentTimeMillis());

                    // Both bounds are strict, so an entry is shown only when now is after its
                    // begin stamp and before its expire stamp; the exact boundary milliseconds are
                    // excluded.
                    if (System.currentTimeMillis() > start && System.currentTimeMillis() < end) {
                        filteredSplash.add(splash);
                    }
                }

                if (filteredSplash.isEmpty()) {
                    _noAd();
                } else {
                    // Only the first valid entry in the cached list order is shown.
                    final String picUrl = filteredSplash.get(0).pic_url;

                    // Kept with the countdown, so a skip tap or destroy stops the lookup too.
                    addSubscription(Observable.create(new Observable.OnSubscribe<File>() {
                        @Override
                        public void call(Subscriber<? super File> subscriber) {
                            // The returned file may be null; onNext falls back to the bundled
                            // image in that case.
                            File file = Utils.getPicWithGlide(SplashActivity.this, picUrl);
                            subscriber.onNext(file);
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<File>() {
                        @Override
                        public void onCompleted() {
                            // The countdown starts only after the lookup has emitted, so waiting
                            // for the file does not shorten the seconds the user sees.
                            startCountDown();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(File file) {
                            if (file != null) {
                                Glide.with(SplashActivity.this)
                                        .load(file)
                                        .dontAnimate()
                                        .into(mSplashImg);
                            } else {
                                // With no file, the same bundled image as _noAd is shown.
                                mSplashImg.setImageResource(R.drawable.splash_img);
                            }
                        }
                    }));
                }
            }
        }
    }

    /**
     * 统一管理订阅的事件
     */
    public void addSubscription(Subscription s) {
        if (this.mCompositeSubscription == null) {
            this.mCompositeSubscription = new CompositeSubscription();
        }

        mCompositeSubscription.add(s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the interval and the lookup, so neither can call _startNew or touch
        // views after destroy.
        if (mCompositeSubscription != null && mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe();
        }
    }

    private void startCountDown() {
        // The first tick comes immediately at 0 s, then one per second, observed on the main
        // thread so onNext can update the label.
        Subscription subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
            @Override
            public Integer call(Long increaseTime) {
                // Turns elapsed ticks into remaining seconds: with countTime 3, ticks 0, 1, 2, 3
                // become 3, 2, 1, 0.
                return countTime - increaseTime.intValue();
            }
        }).take(countTime + 1).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        LogUtils.printLog("开始计时");
                    }
                }).subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.printLog("计时结束");
                        // Reached only when the countdown runs to its end; a skip tap clears the
                        // subscription first, so navigation happens once.
                        _startNew();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // The final 0 is not shown, so the label reads "跳过 1" until the screen
                        // changes.
                        if (integer > 0) {
                            mSkip.setText(String.format(Locale.CHINA, "跳过 %d", integer));
                        }
                    }
                });

        addSubscription(subscription);
    }

    /**
     * With no ad to load, the countdown starts right away over the bundled image.
     */
    private void _noAd() {
        mSplashImg.setImageResource(R.drawable.splash_img);
        startCountDown();
    }

    private void _startNew() {
        // FIRST_IN_V4 defaults to true and is set to false only in MainActivity._firstIn, so the
        // selection screen opens until the main screen has been shown once.
        boolean startAppFirst = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("FIRST_IN_V4", true);
        if (startAppFirst) {
            Intent intent = new Intent(SplashActivity.this, SelectSubjectActivity.class);
            startActivity(intent);
        } else {
            MainActivity.startMainActivity(SplashActivity.this);
        }
        if (this.mCompositeSubscription != null) {
            // clear rather than unsubscribe stops the pending countdown and lookup, so a skip tap
            // cannot be followed by a second navigation from onCompleted.
            this.mCompositeSubscription.clear();
        }
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

}
