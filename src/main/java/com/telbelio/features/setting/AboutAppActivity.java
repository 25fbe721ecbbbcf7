package com.telbelio.features.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.features.web.WebViewActivity;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.GetAppVerResponse;
import com.telbelio.service.UpdateAppService;
import com.telbelio.utils.Utils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AboutAppActivity extends SlidrCustomActionBarActivity implements View.OnClickListener {

    @Bind(R.id.copyright) View mCopyright;
    @Bind(R.id.disclaimer) View mDisclaimer;
    @Bind(R.id.update) View mUpdate;
    @Bind(R.id.app_version) TextView appVersion;//app版本号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        // Binding must follow setContentView, since the views are looked up in that layout, and
        // init must follow binding, since it uses the bound fields.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        initCustomActionBar(R.string.about_app);
        mCopyright.setOnClickListener(this);
        mDisclaimer.setOnClickListener(this);
        mUpdate.setOnClickListener(this);
        // For version name 1.4.0 the label reads the app_name string followed by " v1.4.0".
        appVersion.setText(getString(R.string.app_name) + " v" + Utils.getAppVersionName(this));
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // A click from a view whose id matches none of the cases does nothing.
        switch (v.getId()){
            case R.id.copyright:
                //版权声明
                WebViewActivity.startWebViewActivity(this, getString(R.string.app_copyright),
                        "http://www.app-vendor.example/pages/agreement1.jsp");
                break;
            case R.id.disclaimer:
                //免责声明
                WebViewActivity.startWebViewActivity(this, getString(R.string.disclaimer),
                        "http://www.app-vendor.example/pages/disclaimer1.jsp");
                break;
            case R.id.update:
                //版本更新
                _checkAppVersion();
                break;
        }
    }

    /**
     * 检查app最新版本信息
     */
    private void _checkAppVersion() {
        // When Utils.isWifi reports false the check ends here, with no request and no message.
        final boolean isWifi = Utils.isWifi(this);
        if(!isWifi){
            return;
        }
        // The request runs on an io thread and its result arrives on the main thread, where
        // _doAppUpdate may show a toast or a dialog.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().getAppVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetAppVerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request is only printed; the user sees nothing.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(GetAppVerResponse bean) {
                        if (bean != null) {
                            _doAppUpdate(bean);
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void _doAppUpdate(GetAppVerResponse versionBean) {
        // A null or empty download URI ends the check with neither a toast nor a dialog.
        if(TextUtils.isEmpty(versionBean.downloadURI)){
            return;
        }
        // Up to date when the installed code is at least minVersionCode and the installed name is
        // at least the newest published versionNo. For example, installed 12 / "1.4.0" with
        // minimum 12 and newest "1.4.0" reports up to date, while newest "1.5.0" opens the dialog.
        int versionCode = versionBean.minVersionCode;
        int curVersionCode = Utils.getAppVersionCode(this);
        // Both tests must pass: installed code 11 against minimum 12 opens the dialog even when
        // the names match.
        if(curVersionCode >= versionCode
                && Utils.compareVersion(Utils.getAppVersionName(this), versionBean.versionNo) >= 0){
            //当前已经是最新版本
            alertToast("当前已是最新版本");
        }else{
            //弹出更新提示
            _showUpdateDialog(versionBean);
        }
    }

    private void _showUpdateDialog(final GetAppVerResponse versionBean){

        final String title = "发现新版本";
        // A null description is appended as the text "null" by string concatenation.
        String message = "最新版本：" + versionBean.versionNo + "\n\n" +
                versionBean.description;
        // 建立对话框
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpdateService(versionBean.downloadURI);
                    }
                });
        builder.setNegativeButton("以后再说", null);
        //生成对话框并显示
        AlertDialog dialog = builder.show();
        // The dialog's buttons are only available once it is shown, so styling has to come after
        // show().
        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setTextColor(ContextCompat.getColor(this, R.color.dialog_btn_negative));
        // setTextSize with one argument takes scaled pixels, so the size follows the user's font
        // scale.
        btnNegative.setTextSize(14);
        btnPositive.setTextColor(ContextCompat.getColor(this, R.color.dialog_btn_positive));
        btnPositive.setTextSize(14);
    }

    /**
     * 开启更新服务
     */
    private void startUpdateService(String apkUrl) {
        Intent intent = new Intent(this, UpdateAppService.class);
        intent.putExtra(UpdateAppService.DOWNLAOD_URL, apkUrl);
        startService(intent);
    }

}
