package com.telbelio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.GetAppVerResponse;
import com.telbelio.utils.BankeUtils;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.Utils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 关于APP界面
 */
public class AboutAppActivity extends SlidrCustomActionBarActivity implements View.OnClickListener {

    @Bind(R.id.copyright)
    View mCopyright;
    @Bind(R.id.disclaimer)
    View mDisclaimer;
    @Bind(R.id.update)
    View mUpdate;
    @Bind(R.id.app_version)
    TextView appVersion;

    /**
     * Stays empty until the version request delivers a response, and is null once it fails.
     * check() treats empty as already current, so tapping update before the reply arrives shows
     * the same toast; null shows the network error.
     */
    private String latestVer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        // Binding must follow setContentView and come before init(), which dereferences the bound
        // fields.
        ButterKnife.bind(this);

        init();
        // Fetched once when the screen opens so the update tap needs no wait; an error sets
        // latestVer to null, so the update tap reports it.
        checkAppVersion();
    }

    private void init() {
        initCustomActionBar(R.string.about_app);
        mCopyright.setOnClickListener(this);
        mDisclaimer.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        // The label is the app name, a space, then "v" and the installed version name, e.g. "<app
        // name> v1.2".
        appVersion.setText(getString(R.string.app_name) + " v" + BankeUtils.getAppVersionName(this));
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copyright:
                WebViewActivity.startWebViewActivity(this, getString(R.string.app_copyright),
                        "http://www.newsapp.example/pages/agreement1.jsp");
                break;
            case R.id.disclaimer:
                WebViewActivity.startWebViewActivity(this, getString(R.string.disclaimer),
                        "http://www.newsapp.example/pages/disclaimer1.jsp");
                break;
            case R.id.update:
                check();
                break;
        }
    }

    private void checkAppVersion() {
        // The request runs on the io scheduler and delivers on the main thread, so latestVer is
        // written only on the UI thread, which is also where check() reads it.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().getAppVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetAppVerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        latestVer = null;
                    }

                    @Override
                    public void onNext(GetAppVerResponse response) {
                        // A null response leaves latestVer empty, which check() reports as already
                        // current.
                        if (response != null) {
                            latestVer = response.versionNo;
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Compares version names by order: only an installed version older than the server's opens
     * the market, e.g. "1.2" installed against "1.1" reported is current.
     */
    private void check() {
        LogUtils.e(TAG, "latestVer >> " + latestVer);
        if (latestVer == null) {
            alertToast(R.string.net_error);
        } else if (TextUtils.isEmpty(latestVer)) {
            alertToast("\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c");
        } else {
            String curVersion = BankeUtils.getAppVersionName(this);
            // Any result of zero or more counts as current, so equal versions do not open the
            // market.
            if (Utils.compareVersion(curVersion, latestVer) >= 0) {
                alertToast("\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c");
            } else {
                //跳转到应用市场
                toAppMarket();
            }
        }
    }

    /**
     * 跳转到应用市场更新
     */
    private void toAppMarket() {
        // startActivity throws ActivityNotFoundException when no installed app handles the market
        // URI; the catch turns that into a toast instead of a crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market details link is keyed by this app's own package name.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            alertToast("\u62b1\u6b49\uff0c\u60a8\u6ca1\u6709\u5b89\u88c5\u4efb\u4f55\u5e02\u573a");
        }
    }
}
