/*
 * Shows a vertical list of subjects for one tag, loaded page by page, and lets each subject's
 * subscription state be changed. onAttach reads the tag from the arguments, and onCreateView binds
 * the views and calls init, which builds the list and requests the first page. Scrolling near the
 * end requests later pages through the same getSubject, and the isLoadingMore flag keeps at most
 * one page request in flight. The adapter calls onSubscribe, and a successful answer updates the
 * matching item in place and broadcasts the new state.
 */
package com.telbelio.fragment;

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
import com.telbelio.adapter.ChannelAdapter;
import com.telbelio.base.BaseFragment;
import com.telbelio.bean.SubjectBean;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.interfaces.OnSubscribeListener;
import com.telbelio.response.NewSubjectRsp;
import com.telbelio.response.SubscribeSubjectResponse;
import com.telbelio.utils.PreferencesUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 频道-专题
 */
public class ChannelFragment extends BaseFragment implements OnSubscribeListener {


    /**
     * Argument keys read in onAttach, so both must be in the arguments bundle before the fragment
     * is attached.
     */
    public static final String TAG_ID = "TAG_ID";
    public static final String TAG_NAME = "TAG_NAME";

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.viewStub)
    ViewStub viewStub;

    private String tagId;
    private String tagName;
    /**
     * True from the start of a page request until it completes or fails; while it is set,
     * getSubject returns at once.
     */
    private boolean isLoadingMore;
    /**
     * Number of the next page to request, starting at 1 and advanced only after a page completes.
     */
    private int mPageNow = 1;
    private LinearLayoutManager mLinearLayoutManager;
    private ChannelAdapter mAdapter;

    public static ChannelFragment instance() {
        return new ChannelFragment();
    }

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

    private void init() {
        viewStub.inflate();

        mLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setHasFixedSize(true);
        mAdapter = new ChannelAdapter(mContext);
        mAdapter.setOnSubscribeListener(this);
        recyclerView.setAdapter(mAdapter);

        // The listener reads mLinearLayoutManager, so it is added only after the layout manager
        // has been assigned.
        recyclerView.addOnScrollListener(scrollListener);

        // The new adapter is empty, so loading starts again from the first page.
        mPageNow = 1;
        getSubject();
    }


    private void getSubject() {
        // The scroll listener fires on every scroll step, so this check stops it from starting a
        // second request for the same page.
        if (isLoadingMore) return;
        isLoadingMore = true;

        String userId = PreferencesUtils.getUserId(mContext);
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .getByTags(userId, tagId, tagName, mPageNow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NewSubjectRsp>() {
                    @Override
                    public void onCompleted() {
                        isLoadingMore = false;
                        // The page number advances here and not in onError, so after a failed
                        // request the next scroll asks for the same page again.
                        mPageNow++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoadingMore = false;
                    }

                    @Override
                    public void onNext(NewSubjectRsp newSubjectRsp) {
                        if (newSubjectRsp != null) {
                            // Records are appended to the items already shown, so pages build up
                            // in the order they were requested.
                            mAdapter.addAll(newSubjectRsp.records);

                        }
                    }
                });
        addSubscription(subscription);
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = mLinearLayoutManager.getChildCount();
            int totalItemCount = mLinearLayoutManager.getItemCount();
            int pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
            // More are loaded once the last visible position is within three of the end. For
            // example, 5 visible items starting at position 12 of 20 gives 17, which meets 20 - 3
            // and starts a request.
            if (visibleItemCount + pastVisiblesItems >= totalItemCount - 3) {
                getSubject();

            }

        }
    };

    @Override
    public void onSubscribe(final String subjectId, final int status) {
        String userId = PreferencesUtils.getUserId(mContext);

        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .focusSubject(userId, subjectId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SubscribeSubjectResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure nothing on screen changes, so the item keeps its previous
                        // status.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(SubscribeSubjectResponse response) {
                        if (response != null) {
                            if (response.responseCode == 0) {
                                check(subjectId, status);
                                BroadcastAction.sendSubjectStatusBroadCastAction(mContext, subjectId, status);
                            }
                        }
                    }
                });

        addSubscription(subscription);
    }

    /**
     * Finds the first item whose id matches and sets its isfocus. The list is redrawn only if the
     * value changes, and an empty id or no match leaves everything as it was.
     */
    private void check(String id, int isFocus) {
        if (!TextUtils.isEmpty(id)) {
            List<SubjectBean> list = mAdapter.getList();
            for (SubjectBean bean : list) {
                if (bean.id.equals(id)) {
                    if (bean.isfocus != isFocus) {
                        bean.isfocus = isFocus;
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }
}
