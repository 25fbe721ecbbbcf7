/*
 * Onboarding screen that shows a grid of hot subjects, lets the user pick some, and sends the
 * picks to the server before opening the main screen. On start it shows the loading stub and
 * fetches data. If no user id is stored, it first creates a temporary user from the device id and
 * caches that id, then requests the subject list for it. The adapter reports each selection change
 * through onHotSubjectSelect, which toggles the confirm button. Confirm and skip both end by
 * starting MainActivity and finishing this screen, and each network call is added to the composite
 * subscription.
 */
package com.telbelio.features.guide.select;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.BaseActivity;
import com.telbelio.features.main.MainActivity;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.CreateUserResponse;
import com.telbelio.response.SubjectListResponse;
import com.telbelio.utils.PreferencesUtils;
import com.telbelio.utils.Utils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SelectSubjectActivity extends BaseActivity implements View.OnClickListener, SelectSubjectAdapter
        .OnHotSubjectSelectListener {

    /**
     * MIN_SELECT_COUNT is the fewest picks that enable confirm: with zero selected the button is
     * disabled, with one it is enabled.
     */
    private static final int HOT_SUBJECT_NUM = 16;
    private static final int MIN_SELECT_COUNT = 1;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.tv_confirm)
    TextView mConfirm;
    @Bind(R.id.loading)
    ViewStub loading;
    @Bind(R.id.net_error)
    View net_error;
    @Bind(R.id.tv_retry)
    View mRetry;
    @Bind(R.id.skip)
    View mSkip;

    private SelectSubjectAdapter mAdapter;
    /**
     * Set while a focus request is in flight, so repeated confirm taps send only one request; only
     * the error path clears it.
     */
    private boolean isFocusing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);

        ButterKnife.bind(this);

        init();
    }

    private void init() {
        // Must exist before getData runs, because every request is registered through
        // addSubscription.
        mCompositeSubscription = new CompositeSubscription();

        loading.setVisibility(View.VISIBLE);

        mAdapter = new SelectSubjectAdapter(mContext);
        // Four subjects per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        mConfirm.setOnClickListener(this);
        // Skip stays invisible until getSelectSubject starts, that is, until a user id is known.
        mSkip.setVisibility(View.INVISIBLE);
        mSkip.setOnClickListener(this);

        mAdapter.setOnHotSubjectSelectListener(this);
        // Retry repeats the whole flow, including the temporary-user step if no id has been stored
        // yet.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        getData();
    }

    /**
     * TextUtils.isEmpty treats null and an empty id alike, and both go through createTempUser
     * first.
     */
    private void getData() {
        net_error.setVisibility(View.GONE);

        String userId = PreferencesUtils.getUserId(this);
        if (TextUtils.isEmpty(userId)) {
            createTempUser();
        } else {
            getSelectSubject(userId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                startMainActivity();
                break;
            case R.id.tv_confirm:
                subscribeSubject();
                break;
        }
    }

    @Override
    public void onHotSubjectSelect() {
        // Called by the adapter after every toggle, when the selected list already reflects it;
        // for example, deselecting the only subject gives 0 < 1 and disables confirm.
        if (mAdapter.getSelectedSize() < MIN_SELECT_COUNT) {
            mConfirm.setText(R.string.select_some_subject);
            mConfirm.setEnabled(false);
        } else {
            mConfirm.setText(R.string.select_subject_complete);
            mConfirm.setEnabled(true);
        }
    }

    private void createTempUser() {
        loading.setVisibility(View.VISIBLE);
        net_error.setVisibility(View.GONE);

        // The request runs on the io scheduler and the callbacks on the main thread, so they can
        // touch views directly.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .createTempUser(Utils.getAliDeviceId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CreateUserResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        net_error.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(CreateUserResponse response) {
                        // Only a zero responseCode counts as success. The new id is cached under
                        // TEMP_USER_ID before the subjects are requested with it; any other answer
                        // shows the retry view.
                        if (response != null && response.responseCode == 0) {
                            //更新临时用户缓存
                            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                    .putString("TEMP_USER_ID", response.id).apply();
                            getSelectSubject(response.id);
                        } else {
                            loading.setVisibility(View.GONE);
                            net_error.setVisibility(View.VISIBLE);
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void getSelectSubject(String userId) {
        // Skip becomes visible from here on, so the user can leave even if the subject load fails.
        mSkip.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        net_error.setVisibility(View.GONE);

        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .getSelectedSubject(userId, HOT_SUBJECT_NUM)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubjectListResponse>() {
                    @Override
                    public void onCompleted() {
                        // Exactly one of onCompleted or onError ends the stream, so both hide the
                        // loading stub.
                        loading.setVisibility(View.GONE);
                        net_error.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading.setVisibility(View.GONE);
                        net_error.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(SubjectListResponse response) {
                        if (response != null && response.responseCode == 0) {
                            // A non-zero responseCode leaves the grid unchanged. setSubjectList
                            // appends, so each successful load adds its records after any already
                            // shown.
                            mAdapter.setSubjectList(response.records);
                        }
                    }
                });

        addSubscription(subscription);
    }

    private void subscribeSubject() {
        // Guards against a second confirm tap while the first request is still pending.
        if (!isFocusing) {
            isFocusing = true;

            // The dialog is dismissed in onDestroy, which follows the finish() in
            // startMainActivity.
            alertDialog("正在关注");

            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .focusSubjects(PreferencesUtils.getUserId(mContext), mAdapter.getFocusSubjectIds())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResponse>() {
                        // Success and failure both lead to the main screen. onNext ignores the
                        // body, so a non-zero responseCode still counts as done.
                        @Override
                        public void onCompleted() {
                            startMainActivity();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            isFocusing = false;

                            startMainActivity();
                        }

                        @Override
                        public void onNext(BaseResponse response) {
                        }
                    });
            addSubscription(subscription);
        }
    }

    private void startMainActivity() {
        MainActivity.startMainActivity(this);
        // Finishing removes this screen from the back stack, so Back from the main screen does not
        // return here.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the focus dialog before the base class tears down.
        dismissDialog();
        super.onDestroy();
    }
}
