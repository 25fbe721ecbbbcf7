/*
 * Shows the user's push messages in a list that loads more as it is scrolled. init wires a
 * LinearLayoutManager, a MyInfoAdapter and a scroll listener, then requests the first page.
 * getInfo fetches ten messages for mPageNow on an IO thread and appends them on the main thread.
 * The isLoadingMore flag, shared by getInfo and its subscriber, allows only one request at a time.
 */
package com.telbelio.features.user.myinfo;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.PushMsgRsp;
import com.telbelio.utils.LogUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyInfoActivity extends SlidrCustomActionBarActivity {
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private MyInfoAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Next page to request; it starts at 1 and moves forward only when a request completes.
     */
    private int mPageNow = 1;
    /**
     * True while a request is in flight; it is cleared on completion and on error so that the next
     * scroll can load again.
     */
    private boolean isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        ButterKnife.bind(this);
        initCustomActionBar("我的消息");
        init();
    }

    private void init() {
        mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new MyInfoAdapter(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        getInfo();
    }

    private void getInfo() {
        // Calls made while a request is pending are dropped, so fast scrolling does not fire
        // duplicate requests.
        if (!isLoadingMore) {
            isLoadingMore = true;
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .getPushMessage(10, mPageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PushMsgRsp>() {
                        @Override
                        public void onCompleted() {
                            isLoadingMore = false;
                            // A failed request skips this step, so the next scroll asks for the
                            // same page again.
                            mPageNow++;
                        }

                        @Override
                        public void onError(Throwable e) {
                            isLoadingMore = false;
                        }

                        @Override
                        public void onNext(PushMsgRsp rsp) {
                            // A null response or null records adds nothing, but completion still
                            // advances the page.
                            if (rsp != null && rsp.records != null) {
                                int size = rsp.records.size();
                                LogUtils.e(TAG, "size >> " + size);
                                mAdapter.addAll(rsp.records);
                            }
                        }
                    });
            addSubscription(subscription);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();

            // Loads when the last visible row is within three of the end. For example, 5 visible
            // rows starting at position 12 in a list of 20 give 17 >= 17, so a request is made.
            if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3)) {
                getInfo();
            }
        }
    };

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }
}
