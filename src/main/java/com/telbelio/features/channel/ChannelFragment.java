/*
 * Shows a vertical, paged list of subjects for one tag and lets the user subscribe to or
 * unsubscribe from each subject. The tag id and name come from the fragment arguments in onAttach,
 * and onCreateView binds the views and calls init, which requests the first page. The scroll
 * listener requests further pages as the list nears its end. getSubject shares the isLoadingMore
 * flag and the mPageNow counter with the scroll listener, so only one page request runs at a time.
 * The adapter reports subscribe taps back through onSubscribe, which updates the matching item
 * only after the server accepts the change.
 */
package com.telbelio.features.channel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.BaseFragment;
import com.telbelio.bean.SubjectBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.response.RecommendNewSubjectRsp;
import com.telbelio.response.SubscribeSubjectResponse;
import com.telbelio.utils.PreferencesUtils;

import java.util.Iterator;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChannelFragment extends BaseFragment implements OnSubscribeListener {
    public static final String TAG_ID = "TAG_ID";
    public static final String TAG_NAME = "TAG_NAME";
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.viewStub)
    ViewStub viewStub;
    private ChannelAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private String tagId, tagName;
    private int mPageNow = 1;
    private boolean isLoadingMore;

    public static ChannelFragment instance() {
        return new ChannelFragment();
    }

    /**
     * Expects an arguments bundle holding TAG_ID and TAG_NAME before the fragment is attached.
     * Both values are sent with every page request.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        tagId = bundle.getString(TAG_ID);
        tagName = bundle.getString(TAG_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    /**
     * Must run after ButterKnife.bind, because it uses the bound recyclerView and viewStub. The
     * stub is inflated once for each new view tree.
     */
    private void init() {
        viewStub.inflate();
        mLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // Fixed size lets the list skip a relayout when items are added.
        recyclerView.setHasFixedSize(true);
        mAdapter = new ChannelAdapter(mContext);
        mAdapter.setOnSubscribeListener(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        // Requests the first page as soon as the views exist, before any scrolling. A view made
        // again for the same fragment has a new, empty adapter, so paging starts over.
        mPageNow = 1;
        getSubject();
    }

    /**
     * Does nothing while a request is in flight, so the many scroll callbacks near the end of the
     * list start at most one request. The page number advances only in onCompleted. A failed
     * request clears the flag without advancing, so the next scroll asks for the same page again.
     */
    private void getSubject() {
        if (!isLoadingMore) {
            isLoadingMore = true;
            String userId = PreferencesUtils.getUserId(mContext);
            Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .getByTags(userId, tagId, tagName, mPageNow)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RecommendNewSubjectRsp>() {
                        @Override
                        public void onCompleted() {
                            isLoadingMore = false;
                            mPageNow++;
                        }

                        @Override
                        public void onError(Throwable e) {
                            isLoadingMore = false;
                        }

                        @Override
                        public void onNext(RecommendNewSubjectRsp recommendNewSubjectRsp) {
                            // A null response adds nothing, but the completion that follows still
                            // moves on to the next page.
                            if (recommendNewSubjectRsp == null) {
                                return;
                            }
                            mAdapter.addAll(recommendNewSubjectRsp.records);
                        }
                    });

            addSubscription(subscription);
        }

    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Loads once the last visible position comes within three items of the end. For
            // example, with 20 items, 5 children showing and the first visible at 12, 5 + 12 = 17
            // >= 17, so a load starts. The listener fires on every scroll in either direction, and
            // getSubject's flag filters out the repeats.
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            // load the next page when the list is scrolled close to its end
            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 3) {
                getSubject();
            }
        }
    };

    /**
     * Sends the subscribe or unsubscribe request for subject id with the new isFocus value. The
     * local item changes only when responseCode is 0. An error is only printed, so the list keeps
     * its old state.
     */
    @Override
    public void onSubscribe(final String id, final int isFocus) {
        String userId = PreferencesUtils.getUserId(mContext);
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .focusSubject(userId, id, isFocus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubscribeSubjectResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(SubscribeSubjectResponse response) {
                        if (response != null && response.responseCode == 0) {
                            check(id, isFocus);
                            // Tells other parts of the app, by broadcast, that the user's
                            // subscriptions changed.
                            BroadcastAction.sendUserInitBroadcastReceiver(mContext);
                        }

                    }
                });
        addSubscription(subscription);
    }

    /**
     * Searches the adapter's list linearly for the first subject with this id. It redraws only
     * when the stored isfocus differs, so a repeated confirmation causes no redraw. An empty id,
     * or no match, leaves the list untouched.
     */
    private void check(String id, int isFocus) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        List<SubjectBean> list = mAdapter.getList();
        for (SubjectBean subjectBean : list) {
            if (subjectBean.id.equals(id)) {
                if (subjectBean.isfocus != isFocus) {
                    subjectBean.isfocus = isFocus;
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
