/*
 * Lists choiceness subjects page by page and keeps each row's subscribe flag in step with the
 * server. init sets up the list and asks for the first page. The scroll listener asks for later
 * pages as the end nears, and getChoiceSubject lets only one request run at a time through
 * isLoadingMore and mPageNow. Rows report subscribe taps to onSubscribe, which sends the change
 * and, once the server answers with code 0, updates the matching SubjectBean through check and
 * sends the user-init broadcast.
 */
package com.telbelio.features.subject.choice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.bean.SubjectBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.response.RecommendChoiceResponse;
import com.telbelio.response.SubscribeSubjectResponse;
import com.telbelio.utils.PreferencesUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pages through the choiceness subjects and sends subscribe toggles to the server.
 */
public class ChoiceSubjectActivity extends SlidrCustomActionBarActivity implements OnSubscribeListener {

    /**
     * Sent to the server as the page size together with mPageNow.
     */
    private static final int PAGE_SIZE = 10;

    private RecyclerView recyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ChoiceAdapter mAdapter;
    /**
     * True while a page request is running; it is set in getChoiceSubject and cleared only in that
     * request's onCompleted or onError.
     */
    private boolean isLoadingMore;
    /**
     * The next page to request. Pages start at 1.
     */
    private int mPageNow = 1;

    /**
     * Opens this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ChoiceSubjectActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_subject);
        init();
    }

    private void init() {
        initCustomActionBar("精选主题");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new ChoiceAdapter(mContext);
        // Subscribe taps in the rows come back to this activity's onSubscribe.
        mAdapter.setOnFocusSubjectListener(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(onScrollListener);
        // Only the first page is requested here; every later page comes from the scroll listener.
        getChoiceSubject();
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: with 10 rows loaded, 5 on screen and the first visible at position 2, 5 + 2
            // = 7 reaches 10 - 3 = 7, so the next page is requested.
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

            // Loads the next page once the last visible row is within 3 of the end.
            if (!isLoadingMore && (visibleItemCount + pastVisiblesItems >= totalItemCount - 3)) {
                getChoiceSubject();
            }
        }
    };

    /**
     * The flag stops overlapping requests, so a new one starts only after the previous one
     * finishes.
     */
    private void getChoiceSubject() {
        if (!isLoadingMore) {
            isLoadingMore = true;

            // The logged-in user's id, or the temporary user's id when nobody is logged in.
            String userId = PreferencesUtils.getUserId(mContext);

            // The request runs on an io thread and its callbacks run on the main thread, so the
            // adapter and both paging fields are only touched there.
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .getChoicenessSubject(userId, PAGE_SIZE, mPageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RecommendChoiceResponse>() {
                        @Override
                        public void onCompleted() {
                            // Moves to the next page after any completed request, even one that
                            // returned no items.
                            mPageNow++;
                            isLoadingMore = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The page is not advanced here, so the next attempt asks for the same
                            // page again.
                            isLoadingMore = false;
                        }

                        @Override
                        public void onNext(RecommendChoiceResponse response) {
                            // Records are appended only for code 0. Any other code still
                            // completes, so the page number still advances.
                            if (response != null && response.responseCode == 0) {
                                mAdapter.addAll(response.records);
                            }
                        }
                    });
            // Registered with the base class, so destroying the screen cancels the request.
            addSubscription(subscription);
        }
    }

    @Override
    public void onSubscribe(final String subjectId, final int status) {
        // status is passed through unchanged, first to the server and then to check as the new
        // isfocus value.
        String userId = PreferencesUtils.getUserId(mContext);

        Subscription s = RetrofitHelper.getRetrofitHttpClientInstance()
                .focusSubject(userId, subjectId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubscribeSubjectResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure is only logged.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(SubscribeSubjectResponse response) {
                        // The local state changes only after the server confirms with code 0, so a
                        // failed request leaves the icon as it was.
                        if (response != null && response.responseCode == 0) {
                            check(subjectId, status);
                            // Tells other receivers of the user-init broadcast that the user's
                            // subscriptions have changed.
                            BroadcastAction.sendUserInitBroadcastReceiver(mContext);
                        }
                    }
                });
        addSubscription(s);
    }

    /**
     * 同步数据
     */
    private void check(String id, int isFocus) {
        // An empty id, or an id that no loaded subject has, changes nothing.
        if (!TextUtils.isEmpty(id)) {
            List<SubjectBean> list = mAdapter.getAllSubjectList();
            for (SubjectBean subject : list) {
                if (id.equals(subject.id)) {
                    // The list is redrawn only when the flag really differs. The loop stops at the
                    // first subject with this id, so any later duplicates keep their old flag.
                    if (subject.isfocus != isFocus) {
                        subject.isfocus = isFocus;
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        // The action bar's back arrow closes the screen.
        finish();
    }
}
