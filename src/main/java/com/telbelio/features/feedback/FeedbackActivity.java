/*
 * Runs a chat-style feedback screen. On opening it shows a system greeting. Each non-empty message
 * the user sends is posted to the server, echoed at once as a user bubble, and answered 600 ms
 * later by a randomly chosen canned system reply. The echo and the reply do not wait on the
 * server: its response is only logged and its errors are ignored. All messages go through
 * FeedbackAdapter, which picks the bubble layout from each bean's type.
 */
package com.telbelio.features.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.bean.FeedbackBean;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.BaseResponse;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.PreferencesUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FeedbackActivity extends SlidrCustomActionBarActivity implements View.OnClickListener {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.btn)
    TextView send;
    @Bind(R.id.edittext)
    EditText editText;
    private FeedbackAdapter mAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // Creates the subscription container before any click can add to it, since onClick puts
        // the delay subscription straight into mCompositeSubscription.
        mCompositeSubscription = new CompositeSubscription();
        initCustomActionBar(R.string.what_you_want_see);
        send.setOnClickListener(this);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new FeedbackAdapter(mContext);
        recyclerView.setAdapter(mAdapter);
        // The opening greeting is shown as a system message.
        FeedbackBean feedback = new FeedbackBean(FeedbackBean.TYPE_SYSTEM);
        feedback.message = getString(R.string.feedback_reply_0);
        mAdapter.add(feedback);
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    private String getEditTextContent() {
        return editText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        String content = getEditTextContent();
        // Empty input sends nothing and leaves the list unchanged.
        if (!TextUtils.isEmpty(content)) {
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .feedback(content, PreferencesUtils.getUserId(mContext))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            if (baseResponse != null) {
                                LogUtils.e(TAG, baseResponse.responseMsg);
                            }
                        }
                    });
            FeedbackBean userFeedBack = new FeedbackBean(FeedbackBean.TYPE_USER);
            userFeedBack.message = content;
            mAdapter.add(userFeedBack);
            // Scrolls to the bubble just appended, which is always the last position.
            recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            // interval with take(1) emits once, after 600 ms, and then completes. observeOn brings
            // that emission to the main thread, because reply changes the adapter and the list.
            Subscription intervalSubscription = Observable.interval(600, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .take(1)
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            reply();
                        }
                    });
            addSubscription(subscription);
            mCompositeSubscription.add(intervalSubscription);
            // The input is cleared only after the text has been read for both the request and the
            // echo.
            editText.setText("");
        }
    }

    private void reply() {
        FeedbackBean sysFeedBack = new FeedbackBean(FeedbackBean.TYPE_SYSTEM);
        // Math.random() is in [0, 1), so random is an integer from 1 to 6. Values 1 to 5 pick
        // reply_2 to reply_6, and 6 falls to the default, reply_1.
        int random = (int) (Math.random() * 6 + 1);
        switch (random) {
            case 0:
                sysFeedBack.message = getString(R.string.feedback_reply_1);
                break;
            case 1:
                sysFeedBack.message = getString(R.string.feedback_reply_2);
                break;
            case 2:
                sysFeedBack.message = getString(R.string.feedback_reply_3);
                break;
            case 3:
                sysFeedBack.message = getString(R.string.feedback_reply_4);
                break;
            case 4:
                sysFeedBack.message = getString(R.string.feedback_reply_5);
                break;
            case 5:
                sysFeedBack.message = getString(R.string.feedback_reply_6);
                break;
            default:
                sysFeedBack.message = getString(R.string.feedback_reply_1);
                break;
        }
        mAdapter.add(sysFeedBack);
        recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
    }
}
