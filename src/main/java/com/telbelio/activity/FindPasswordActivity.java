/*
 * Runs the forgot-password screen: the user types a phone number, asks for an SMS verification
 * code, enters the code and a new password, and submits them to the server. Two text watchers
 * re-check the fields after each edit and enable the get-code link and the submit button only when
 * their inputs qualify. Asking for a code starts the network request and, beside it, a one-second
 * countdown that keeps the link disabled and shows the seconds left. The isGetting flag, shared by
 * the countdown and the phone watcher, stops the watcher from re-enabling the link early.
 */
package com.telbelio.activity;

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
import com.telbelio.utils.BankeUtils;
import com.telbelio.utils.LogUtils;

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
     * Starting value of the countdown in seconds; countDown emits countTime + 1 values, from 59
     * down to 0.
     */
    private int countTime = 59;
    /**
     * True from the moment a code is requested until the countdown completes or fails; while it is
     * set, phoneWatcher keeps the get-code link disabled.
     */
    private boolean isGetting;

    /**
     * Watches only the phone field, the one input that decides both the get-code link and the
     * submit button.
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
            // The link is enabled only for a non-empty valid number while no countdown runs;
            // typing a valid number mid-countdown therefore leaves it disabled.
            if (!getPhone().isEmpty() && BankeUtils.isPhoneNumber(getPhone()) && !isGetting) {
                mTvGetVerify.setEnabled(true);
            } else {
                mTvGetVerify.setEnabled(false);
            }

            // The submit rule is repeated here because editing only the phone must also
            // re-evaluate the button.
            if (!getPhone().isEmpty() && !getPassword().isEmpty() && !getVerifyCode().isEmpty() && BankeUtils.isPhoneNumber(getPhone())) {
                mBtnFindPwd.setEnabled(true);
            } else {
                mBtnFindPwd.setEnabled(false);
            }
        }
    };
    /**
     * Shared by the password and verify-code fields, since both of them affect only the submit
     * button.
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
            if (!getPhone().isEmpty() && !getPassword().isEmpty() && !getVerifyCode().isEmpty() && BankeUtils.isPhoneNumber(getPhone())) {
                mBtnFindPwd.setEnabled(true);
            } else {
                mBtnFindPwd.setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Must run after ButterKnife.bind because it uses the bound fields. Both controls start
     * disabled because the watchers only run on later edits.
     */
    private void init() {
        // Creates the inherited subscription container before any click can start a request or the
        // countdown.
        mCompositeSubscription = new CompositeSubscription();
        mEditPhone.addTextChangedListener(phoneWatcher);
        mEditPassword.addTextChangedListener(passwordWatcher);
        mEditVerify.addTextChangedListener(passwordWatcher);
        mTvGetVerify.setOnClickListener(this);
        mBtnFindPwd.setOnClickListener(this);
        mBtnFindPwd.setEnabled(false);
        mTvGetVerify.setEnabled(false);
        navigationIcon.setOnClickListener(this);
    }

    /**
     * All three getters trim, so a field holding only spaces counts as empty in the watchers'
     * checks.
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

    /**
     * The number is read once at tap time, so later edits do not change this request. The
     * countdown runs independently of the request: a failed request only shows a toast, and the
     * link stays disabled until the countdown ends.
     */
    private void startGetVerifyCode() {
        String mobile = getPhone();
        isGetting = true;
        // Disabled at once so that a second tap cannot start another countdown and request.
        mTvGetVerify.setEnabled(false);
        countDown();
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().getVerifyCode(mobile, "find_password")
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
                            // Any server reply, success or not, is shown through its message text.
                            alertToast(commonResponse.responseMsg);
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Shows a progress dialog that both the error and the reply callbacks dismiss.
     */
    private void findPassword() {
        alertDialog("正在找回密码...");
        String mobile = getPhone();
        String authCode = getVerifyCode();
        String password = getPassword();
        // The same trimmed password is sent as both the new password and its confirmation, since
        // the screen has a single password field.
        String verifypassword = getPassword();
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().findPwd(mobile, authCode, password, verifypassword)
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
                            // Only responseCode 0 closes the screen; any other code leaves the
                            // form filled so the user can correct it.
                            if (response.responseCode == 0) {
                                finish();
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 101 from a screen started from here is passed on to this activity's own
        // caller, and this screen closes too.
        if (resultCode == 101) {
            setResult(101);
            finish();
        }
    }

    /**
     * Emits at once and then every second. map turns the tick count into seconds left, and
     * take(countTime + 1) stops after 0. With countTime 59, the link shows 59, 58 … 0 over about
     * 59 seconds before onCompleted restores it.
     */
    private void countDown() {
        Subscription subscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long increaseTime) {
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
                        // When the countdown ends, the link is re-enabled only if the phone field
                        // still holds a valid number, as phoneWatcher checks it.
                        mTvGetVerify.setEnabled(!getPhone().isEmpty() && BankeUtils.isPhoneNumber(getPhone()));
                        mTvGetVerify.setText(R.string.get_verify_code);
                        isGetting = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clears the flag so that the next edit of the phone field can enable the
                        // link again.
                        isGetting = false;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        mTvGetVerify.setText(String.format(Locale.CHINESE, "%d秒后重新获取", integer));
                    }
                });
        addSubscription(subscription);
    }
}
