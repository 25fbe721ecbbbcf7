/*
 * Screen that resets a forgotten password from a phone number, a verification code and a new
 * password. Two text watchers keep the send-code label and the submit button enabled only while
 * the inputs are usable. Taps go through onClick to the code request, the reset request or closing
 * the screen. A code request starts a 60-tick countdown that owns the isGetting flag and the label
 * text until it ends. Every request and the countdown are registered with addSubscription, and
 * their callbacks are delivered on the main thread so they can touch the views.
 */
package com.telbelio.features.auth.retrieve;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.BaseResponse;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.Utils;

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
 * 找回密码
 */
public class FindPasswordActivity extends SlidrNoStatusBarActivity implements View.OnClickListener {

    @Bind(R.id.navigation_icon)
    ImageView navigationIcon;
    @Bind(R.id.edit_phone)
    EditText mEditPhone;
    @Bind(R.id.edit_verify)
    EditText mEditVerify;
    @Bind(R.id.edit_password)
    EditText mEditPassword;
    @Bind(R.id.tv_getverify)
    TextView mTvGetVerify;
    @Bind(R.id.btn_findpwd)
    Button mBtnFindPwd;

    /**
     * Starting value of the countdown label: the countdown shows this value and counts down to 0,
     * one step per second.
     */
    private int countTime = 59;
    /**
     * True from a code-request tap until the countdown completes or fails. The phone watcher reads
     * it, so editing the number mid-countdown cannot re-enable the label.
     */
    private boolean isGetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        // The container is created here, before any click can start a request or the countdown,
        // both of which add themselves to it.
        mCompositeSubscription = new CompositeSubscription();

        mEditPhone.addTextChangedListener(phoneWatcher);
        mEditPassword.addTextChangedListener(passwordWatcher);
        mEditVerify.addTextChangedListener(passwordWatcher);
        mTvGetVerify.setOnClickListener(this);
        mBtnFindPwd.setOnClickListener(this);
        // Both controls start disabled, and only the watchers below turn them on once the input
        // passes their checks.
        mBtnFindPwd.setEnabled(false);
        mTvGetVerify.setEnabled(false);

        navigationIcon.setOnClickListener(this);
    }

    /**
     * Whitespace around each entry is trimmed, so a phone, code or password made only of spaces
     * counts as empty.
     */
    private String getPhone() {
        return mEditPhone.getText().toString().trim();
    }

    private String getVerifyCode() {
        return mEditVerify.getText().toString().trim();
    }

    private String getPassword() {
        return mEditPassword.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; these three ids are the only views given this listener in init.
        switch (v.getId()) {
            case R.id.tv_getverify:
                startGetVerifyCode();
                break;
            case R.id.btn_findpwd:
                findPassword();
                break;
            case R.id.navigation_icon:
                finish();
                break;
        }
    }

    private void startGetVerifyCode() {
        String mobile = getPhone();
        // The flag is set and the button disabled before the request goes out, so repeated taps
        // cannot start a second countdown. The countdown runs whatever the request returns, and a
        // failed request is shown as a toast.
        isGetting = true;
        mTvGetVerify.setEnabled(false);
        countDown();

        // The request runs on the io scheduler. Its only visible outcome is a toast with either
        // the server message or a network error.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .getVerifyCode(mobile, "find_password")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        alertToast(R.string.net_error);
                    }

                    @Override
                    public void onNext(BaseResponse commonResponse) {
                        if (commonResponse != null) {
                            alertToast(commonResponse.responseMsg);
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void findPassword() {
        // The progress dialog opened here is dismissed in both onNext and onError.
        alertDialog("正在找回密码...");

        String mobile = getPhone();
        String authCode = getVerifyCode();
        String password = getPassword();
        // Both password arguments are read from the single password field, so the two values sent
        // are always equal.
        String verifypassword = getPassword();

        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .findPwd(mobile, authCode, password, verifypassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissDialog();
                        alertToast(R.string.net_error);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        dismissDialog();
                        if (response != null) {
                            alertToast(response.responseMsg);
                            // A response code of 0 closes the screen. Any other code leaves it
                            // open with the server message shown.
                            if (response.responseCode == 0) {
                                finish();
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Watches the phone field, which decides both controls. The code label needs a valid number
     * and no running countdown, while the submit button needs all three fields non-empty and a
     * valid number.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: a valid number typed while isGetting is true leaves the label disabled
            // until the countdown completes.
            if (!getPhone().isEmpty() && Utils.isPhoneNumber(getPhone()) && !isGetting) {
                mTvGetVerify.setEnabled(true);
            } else {
                mTvGetVerify.setEnabled(false);
            }

            if (!getPhone().isEmpty() && !getPassword().isEmpty() && !getVerifyCode().isEmpty()
                    && Utils.isPhoneNumber(getPhone())) {
                mBtnFindPwd.setEnabled(true);
            } else {
                mBtnFindPwd.setEnabled(false);
            }
        }
    };

    /**
     * Shared by the password and code fields. Edits there can only change the submit button, so
     * the code label is left alone.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!getPhone().isEmpty() && !getPassword().isEmpty() && !getVerifyCode().isEmpty()
                    && Utils.isPhoneNumber(getPhone())) {
                mBtnFindPwd.setEnabled(true);
            } else {
                mBtnFindPwd.setEnabled(false);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a result of 101 comes back, this screen returns the same code to its own caller and
        // closes.
        if (resultCode == 101) {
            setResult(101);
            finish();
        }
    }

    private void countDown() {
        // interval emits 0, 1, 2 … starting at once, and map turns tick i into countTime - i. With
        // 59 the label shows 59, 58 … 0, and take(countTime + 1), which is 60, stops after the 0
        // and completes.
        Subscription subscription = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long increaseTime) {
                        return countTime - increaseTime.intValue();
                    }
                })
                .take(countTime + 1)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        LogUtils.printLog("开始计时");
                    }
                })
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.printLog("计时结束");
                        // Re-enables only for a valid phone number. The next phone edit applies
                        // the validity check again.
                        mTvGetVerify.setEnabled(Utils.isPhoneNumber(getPhone()));
                        mTvGetVerify.setText(R.string.get_verify_code);
                        isGetting = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error also clears the flag, so the phone watcher can re-enable the
                        // label on the next edit.
                        isGetting = false;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Each tick writes the remaining seconds into the label's waiting text.
                        mTvGetVerify.setText(String.format(Locale.CHINESE, "%d秒后重新获取", integer));
                    }
                });
        addSubscription(subscription);
    }

}
