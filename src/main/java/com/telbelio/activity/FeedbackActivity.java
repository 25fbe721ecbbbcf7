/*
 * Runs a chat-style feedback screen. init() fills the list with a greeting from the system side.
 * Each tap on send posts the typed text to the server, adds it to the list at once as a user
 * message and clears the input. 600 ms later it adds one canned system reply, chosen at random.
 * The server's answer is only logged, so the list never depends on it.
 */
package com.telbelio.activity;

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
import com.telbelio.adapter.FeedbackAdapter;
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

    /**
     * The message list; each add here is followed by scrolling to the newest item.
     */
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
        // onClick adds the reply timers directly to this composite, so it must exist before any
        // tap.
        mCompositeSubscription = new CompositeSubscription();
        initCustomActionBar(R.string.what_you_want_see);
        send.setOnClickListener(this);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // add the data
        mAdapter = new FeedbackAdapter(mContext);
        recyclerView.setAdapter(mAdapter);

        // 初始化第一条回复
        FeedbackBean feedback = new FeedbackBean(FeedbackBean.TYPE_SYSTEM);
        feedback.message = getString(R.string.feedback_reply_0);
        // The greeting is the first item, so the first user message lands at index 1.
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
        // Only the empty string is skipped; text made only of whitespace is still sent and shown.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // send it to server
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .feedback(content, PreferencesUtils.getUserId(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Network failures are dropped silently; the user message and the reply still
                    // appear.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response != null) {
                            LogUtils.e(TAG, response.responseMsg);
                        }
                    }
                });

        // show the message right away, whatever the server answers
        FeedbackBean userFeedBack = new FeedbackBean(FeedbackBean.TYPE_USER);
        userFeedBack.message = content;
        mAdapter.add(userFeedBack);
        // Scrolls to the message just added, e.g. index 1 for the first send after the greeting.
        recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);

        // interval with take(1) yields a single tick after 600 ms and then completes; the tick is
        // observed on the main thread, so reply() can update the list.
        Subscription subscription1 = Observable.interval(600, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        reply();
                    }
                });
        addSubscription(subscription);
        mCompositeSubscription.add(subscription1);

        // The input is cleared only after content was captured and the request built, so clearing
        // the field does not change what was sent.
        editText.setText("");
    }

    private void reply() {
        FeedbackBean sysFeedBack = new FeedbackBean(FeedbackBean.TYPE_SYSTEM);
        // Math.random() lies in [0, 1), so this is an integer from 1 to 6. For example, 0.5 gives
        // 4 and reply_5, while 0.99 gives 6.94, truncated to 6, which falls to default and
        // reply_1.
        int random = (int) (1 + Math.random() * 6);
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
        // Scrolls to the reply just added.
        recyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
    }
}
