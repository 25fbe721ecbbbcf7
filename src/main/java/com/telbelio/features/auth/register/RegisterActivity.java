/*
 * Runs the phone sign-up screen: the user enters a phone number, requests an SMS code, then enters
 * the code and a password and submits. Two text watchers keep the code label and the submit button
 * enabled only while their inputs are valid. The shared isGetting flag is set when a code is
 * requested and cleared when the countdown completes, and it blocks a second request in between.
 * Tapping submit first asks for phone-state permission, and either answer leads to register(). A
 * response with code 0 records the sign-up, stores login values in the default shared preferences
 * and closes the screen with result 101.
 */
package com.telbelio.features.auth.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.telbelio.R;
import com.telbelio.base.SlidrNoStatusBarActivity;
import com.telbelio.features.web.WebViewActivity;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.BaseResponse;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.PreferencesUtils;
import com.telbelio.utils.Utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RegisterActivity extends SlidrNoStatusBarActivity implements View.OnClickListener {

    @Bind(R.id.navigation_icon) ImageView navigationIcon;
    @Bind(R.id.tv_copyright) TextView mCopyRight;
    @Bind(R.id.edit_phone) EditText mEditPhone;
    @Bind(R.id.edit_verify) EditText mEditVerify;
    @Bind(R.id.edit_password) EditText mEditPassword;
    @Bind(R.id.tv_getverify) TextView mTvGetVerify;
    @Bind(R.id.btn_register) Button mBtnRegister;

    /**
     * Length of the resend countdown in seconds. startCountDown emits countTime down to 0, which
     * is 60 ticks with the default 59.
     */
    private int countTime = 59;
    private boolean isGetting = false;//是否正在获取验证码

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // Created before any click listener is attached, so it already exists when a click starts
        // a request or the countdown.
        mCompositeSubscription = new CompositeSubscription();
        mCopyRight.setOnClickListener(this);
        mEditPhone.addTextChangedListener(phoneWatcher);
        mEditPassword.addTextChangedListener(passwordWatcher);
        mEditVerify.addTextChangedListener(passwordWatcher);
        mTvGetVerify.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        // Both controls start disabled, and only the watchers below enable them once the fields
        // hold valid input.
        mBtnRegister.setEnabled(false);
        mTvGetVerify.setEnabled(false);
        navigationIcon.setOnClickListener(this);
    }

    private String getPhone() {
        return mEditPhone.getText().toString().trim();
    }

    private String getVerifyCode() {
        return mEditVerify.getText().toString().trim();
    }

    private String getPassword() {
        return mEditPassword.getText().toString().trim();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getverify: //获取验证码
                // The label can still be enabled during a countdown if the phone field has not
                // changed since the request, so this flag is what stops a second request.
                if (!isGetting) {
                    //显示倒计时并请求验证码
                    startGetVerifyCode();
                }
                break;
            case R.id.navigation_icon:
                finish();
                break;
            case R.id.tv_copyright://app服务协议
                WebViewActivity.startWebViewActivity(this, getString(R.string.app_copyright),
                    "http://www.service-terms.example/pages/agreement1.jsp");
                break;
            case R.id.btn_register://注册
                //申请读电话状态权限，无论是否获取都继续注册
                requestReadPhoneStatePermission();
                break;
        }
    }

    private void requestReadPhoneStatePermission() { //申请权限
        PermissionGen.with(this)
                     .addRequestCode(1)
                     .permissions(Manifest.permission.READ_PHONE_STATE)
                     .request();
    }

    /**
     * Forwards the system result to PermissionGen, which routes it by request code to doSomething
     * when granted or doFailSomething when denied.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * A grant and a denial both go on to register(), so signing up does not depend on this
     * permission.
     */
    @PermissionSuccess(requestCode = 1) public void doSomething() {
        register();
    }

    @PermissionFail(requestCode = 1) public void doFailSomething() {
        register();
    }

    /**
     * 文本输入监听（获取验证码 和 注册按钮是否允许点击）
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
            // The code label needs a non-empty phone that Utils.isPhoneNumber accepts and no
            // countdown in progress. For example, typing during a countdown keeps the label
            // disabled until the countdown's onCompleted sets it again.
            if (getPhone().isEmpty()
                || !Utils.isPhoneNumber(getPhone())
                || isGetting) {
                mTvGetVerify.setEnabled(false);
            } else {
                mTvGetVerify.setEnabled(true);
            }
            // Same rule as in passwordWatcher, repeated here so that edits to the phone field also
            // update the submit button.
            if (getPhone().isEmpty()
                || getPassword().isEmpty()
                || getVerifyCode().isEmpty()
                || !Utils.isPhoneNumber(getPhone())) {
                mBtnRegister.setEnabled(false);
            } else {
                mBtnRegister.setEnabled(true);
            }
        }
    };

    /**
     * Attached to both the password field and the code field. It checks all three inputs, so the
     * submit button follows the latest state whichever of these fields changed.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
            if (getPhone().isEmpty()
                || getPassword().isEmpty()
                || getVerifyCode().isEmpty()
                || !Utils.isPhoneNumber(getPhone())) {
                mBtnRegister.setEnabled(false);
            } else {
                mBtnRegister.setEnabled(true);
            }
        }
    };

    /**
     * 获取注册短信验证码
     **/
    private void startGetVerifyCode() {
        // Set before the request, so the onClick guard and phoneWatcher block another request from
        // the moment of the tap.
        isGetting = true;
        //倒计时
        startCountDown();
        final String mobile = getPhone();
        // The call runs on the io scheduler and delivers on the main thread, so the callbacks can
        // show toasts.
        Subscription subscription =
            RetrofitHelper.getRetrofitHttpClientInstance()
                          .getVerifyCode(mobile, "register_mobile")
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new Subscriber<BaseResponse>() {

                              @Override public void onCompleted() {

                              }

                              // A failure is shown as a toast. The countdown keeps running and a
                              // new code can be requested only after it ends.
                              @Override public void onError(Throwable e) {
                                  alertToast(R.string.net_error);
                              }

                              @Override public void onNext(BaseResponse commonResponse) {
                                  // The server's message is shown whatever its response code, so a
                                  // rejection is reported the same way as a sent code.
                                  if (commonResponse != null) {
                                      alertToast(commonResponse.responseMsg);
                                  }
                              }
                          });
        addSubscription(subscription);
    }

    /**
     * 请求注册
     **/

    private void register() {
        // A progress dialog is shown first. Both onError and onNext dismiss it before they show a
        // toast.
        alertDialog("正在注册..");
        final String mobile = getPhone();
        String authCode = getVerifyCode();
        String password = getPassword();
        // verifypassword is read from the same password field, so the confirmation value sent
        // always equals password.
        String verifypassword = getPassword();
        String deviceId = Utils.getAliDeviceId(mContext);
        // The request also carries the device id and the stored temporary user id, along with the
        // form values.
        Subscription subscription =
            RetrofitHelper.getRetrofitHttpClientInstance()
                          .register(mobile, authCode, password, verifypassword, deviceId,
                              PreferencesUtils.getTempUserId(mContext))
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new Subscriber<BaseResponse>() {
                              @Override public void onCompleted() {

                              }

                              @Override public void onError(Throwable e) {
                                  dismissDialog();
                                  e.printStackTrace();
                                  alertToast(R.string.net_error);
                              }

                              @Override public void onNext(BaseResponse commonResponse) {
                                  dismissDialog();
                                  if (commonResponse != null) {
                                      alertToast(commonResponse.responseMsg);
                                      // Only response code 0 counts as success. Any other code
                                      // just shows the message and leaves the screen open for
                                      // another attempt.
                                      if (commonResponse.responseCode == 0) {//注册成功的回调
                                          registerSuccess(mobile);
                                      }
                                  }
                              }
                          });
        addSubscription(subscription);
    }

    /**
     * Reports the sign-up to the MAN analytics service, then stores the user as logged in and
     * closes the screen.
     */
    @SuppressLint("CommitPrefEdits") private void registerSuccess(String mobile) {
        //注册成功后，上报注册统计，并将登录信息保存
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().userRegister(mobile);
        // commit writes synchronously, so the login values are stored before finish() runs.
        // USER_ID reuses the same temporary user id that was sent with the request.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                         .edit()
                         .putBoolean("USER_IS_LOGIN", true)
                         .putString("USER_NAME", "用户_" + mobile)
                         .putString("USER_ID", PreferencesUtils.getTempUserId(mContext))
                         .commit();
        // Result 101 marks a successful sign-up for the caller, and onActivityResult passes the
        // same code upward.
        setResult(101);
        finish();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When any activity started from here returns 101, this screen also returns 101 and
        // closes, so the code travels back up the stack.
        if (resultCode == 101) {
            setResult(101);
            finish();
        }
    }

    /**
     * 验证码倒计时
     **/

    private void startCountDown() {
        Subscription subscription =
            Observable.interval(0, 1, TimeUnit.SECONDS)
                      .observeOn(AndroidSchedulers.mainThread())
                      .map(new Func1<Long, Integer>() {
                          @Override public Integer call(Long increaseTime) {
                              // Turns elapsed ticks into seconds left: tick 0 gives 59, and tick
                              // 59 gives 0.
                              return countTime - increaseTime.intValue(); //递增时间转递减时间
                          }
                      })
                      .take(countTime + 1)
                      .doOnSubscribe(new Action0() {
                          @Override public void call() {
                              LogUtils.printLog("开始计时");
                          }
                      })
                      .subscribe(new Subscriber<Integer>() {
                          @Override public void onCompleted() {
                              LogUtils.printLog("计时结束");
                              // The label is re-enabled only for a valid phone number.
                              mTvGetVerify.setEnabled(Utils.isPhoneNumber(getPhone()));
                              mTvGetVerify.setText(R.string.get_verify_code);
                              // Clearing the flag here ends the block on new requests; until then
                              // onClick ignores taps on the label.
                              isGetting = false;
                          }

                          @Override public void onError(Throwable e) {

                          }

                          @Override public void onNext(Integer countDownTime) {
                              // Each tick writes the seconds left into the label text.
                              // Locale.CHINESE fixes how the number is formatted.
                              mTvGetVerify.setText(String.format(Locale.CHINESE, "%d秒后重新获取", countDownTime));
                          }
                      });
        addSubscription(subscription);
    }
}
