/*
 * Phone and password login screen. A text watcher on both fields enables the login button only
 * when both are non-empty and the phone passes Utils.isPhoneNumber. Pressing it first requests
 * READ_PHONE_STATE through PermissionGen; only a grant under request code 1 sends the credentials
 * and device details to doPhoneLogin on the server. Success saves the user under the same
 * preference keys as LoginActivity, sets result 101, broadcasts and closes. The register and
 * find-password screens are opened for a result, and a 101 from either is forwarded. The pending
 * request is held in a field and cancelled in onDestroy.
 */
package com.telbelio.features.auth.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.SlidrNoStatusBarActivity;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.features.auth.register.RegisterActivity;
import com.telbelio.features.auth.retrieve.FindPasswordActivity;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.LoginResponse;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.Utils;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneLoginActivity extends SlidrNoStatusBarActivity implements View.OnClickListener {

    @Bind(R.id.btn_login)
    Button mBtnLogin;

    @Bind(R.id.edit_phone)
    EditText mEditPhone;

    @Bind(R.id.edit_password)
    EditText mEditPassword;

    @Bind(R.id.tv_register)
    TextView mRegister;

    @Bind(R.id.tv_find_password)
    TextView mFindPassword;

    @Bind(R.id.navigation_icon)
    ImageView navigationIcon;


    /**
     * Holds the latest login request so onDestroy can cancel it; each login replaces the previous
     * reference.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mBtnLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mFindPassword.setOnClickListener(this);
        // The watcher runs only after an edit, so the button starts disabled until a change passes
        // the check.
        mBtnLogin.setEnabled(false);
        // The same watcher is on both fields, so editing either one re-checks both values.
        mEditPhone.addTextChangedListener(watcher);
        mEditPassword.addTextChangedListener(watcher);
        navigationIcon.setOnClickListener(this);
    }

    private String getPhone() {
        return mEditPhone.getText().toString();
    }

    private String getPassword() {
        return mEditPassword.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_icon:
                finish();
                break;
            case R.id.btn_login:
                // Login does not start here; the permission result decides whether doSomething or
                // doFailSomething runs.
                requestReadPhoneStatePermission();
                break;
            case R.id.tv_register:
                toRigister();
                break;
            case R.id.tv_find_password:
                toFindPassword();
                break;
            default:
                break;
        }
    }

    private void toRigister() {
        Intent intent = new Intent(mContext,RegisterActivity.class);
        startActivityForResult(intent,100);
    }

    private void toFindPassword() {
        Intent intent = new Intent(mContext,FindPasswordActivity.class);
        startActivityForResult(intent,100);
    }


    /*
    * 请求读取手机状态权限。
    * */
    private void requestReadPhoneStatePermission() {
        // Must equal the requestCode in the @PermissionSuccess and @PermissionFail annotations
        // below, or neither method is called.
        int REQUESTCODE_READ_PHONE_STATE = 1;
        PermissionGen.with(this)
                .addRequestCode(REQUESTCODE_READ_PHONE_STATE)
                .permissions(
                        android.Manifest.permission.READ_PHONE_STATE)
                .request();
    }

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: a valid phone with an empty password disables the button; filling in the
            // password then enables it.
            if (TextUtils.isEmpty(getPhone()) || TextUtils.isEmpty(getPassword()) || !Utils.isPhoneNumber(getPhone())) {
                mBtnLogin.setEnabled(false);
            } else {
                mBtnLogin.setEnabled(true);
            }
        }
    };

    /*
    * 权限请求回调。
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionGen matches the request code and calls the annotated success or fail method of
        // this activity.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 1)
    public void doSomething(){
        // Runs only once the phone-state permission is granted.
        doPhoneLogin();
    }

    @PermissionFail(requestCode = 1)
    public void doFailSomething() {
        alertToast("#READ_PHONE_STATE 权限获取失败,暂时无法登陆");
    }


    private void doPhoneLogin() {
        alertDialog("正在登录...");
        String username = getPhone();
        String password = getPassword();
        String platformName = "kuaidian";
        String deviceID = Utils.getAliDeviceId(mContext);
        String OS_type = "android";
        String  OS_version = Utils.getAndroidOSVersion();
        // Runs on the io scheduler and delivers on the main thread so the dialog and toast calls
        // happen on the UI thread.
        subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .doPhoneLogin(username, password,platformName ,deviceID ,OS_type ,OS_version )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissDialog();
                        // Any transport or parsing failure ends here with the generic network
                        // error.
                        alertToast(R.string.net_error);
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        dismissDialog();
                        if (loginResponse != null) {
                            // The server message is shown in every case; only responseCode 0 leads
                            // to the saved login.
                            alertToast(loginResponse.responseMsg);
                            if (loginResponse.responseCode == 0) {
                                loginSuccess(loginResponse);
                            }
                        }
                    }
                });
    }

    /**
     * The lint warning about commit is suppressed; commit writes synchronously, so the values are
     * stored before the broadcast and finish.
     */
    @SuppressLint("CommitPrefEdits")
    private void loginSuccess(LoginResponse loginResponse) {
        LogUtils.e(TAG,loginResponse.toString());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("USER_IS_LOGIN",true);
        editor.putString("USER_NAME",loginResponse.nickName);
        editor.putString("USER_AVATAR",loginResponse.picLink);
        editor.putString("USER_ID",loginResponse.id);
        editor.commit();
        // Result 101 reaches LoginActivity, which forwards it to its own caller.
        setResult(101);
        // 通知其他页面。用户已经存在
        BroadcastAction.sendUserInitBroadcastReceiver(mContext);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight so its callbacks do not run against the destroyed
        // activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 101 from the register or find-password screen is treated as a completed login and
        // passed up the same way.
        if (resultCode == 101) {
            setResult(101); // 通知上一页面登录成功
            finish();
        }
    }
}
