/*
 * Shows one tab per channel tag fetched from the server, with a swipe from the left that closes
 * the screen. onCreate attaches the swipe, inflates and binds the layout, then init() sets up the
 * toolbar and calls getTags(). A successful reply passes the tag list to initTab(), which fills
 * mTitles and fragments in step and hands both to the pager adapter. A failure shows the net_error
 * panel, whose retry button calls getTags() again. The toolbar menu opens SearchActivity.
 */
package com.telbelio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.BaseActivity;
import com.telbelio.fragment.ChannelFragment;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.MainTagRsp;
import com.telbelio.utils.PreferencesUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChannelActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Tab titles. Index i here matches fragment i in fragments, and the list's size is the pager's
     * page count.
     */
    private List<String> mTitles = new ArrayList<>();

    @Bind(R.id.smartTabLayout)
    SmartTabLayout mTabLayout;
    @Bind(R.id.viewPager)
    ViewPager mViewPager;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.net_error)
    View net_errror;
    @Bind(R.id.tv_retry)
    View mRetry;

    private List<Fragment> fragments = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChannelActivity.class);
        context.startActivity(intent);
    }

    /**
     * init slide close  activity
     */
    private void initSlidr() {
        // A swipe from the left edge, with a black scrim whose alpha goes from 0.8 to 0 as the
        // screen slides away.
        SlidrConfig config = new SlidrConfig.Builder().position(SlidrPosition.LEFT)
                .sensitivity(1f)
                .scrimColor(Color.BLACK)
                .scrimStartAlpha(0.8f)
                .scrimEndAlpha(0f)
                .velocityThreshold(2400)
                .distanceThreshold(0.2f)
                .edge(true)
                .edgeSize(0.25f)
                .build();

        Slidr.attach(this, config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSlidr();
        setContentView(R.layout.activity_channel);

        ButterKnife.bind(this);
        init();
    }

    private void init() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTags();

        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTags();
            }
        });
    }

    private void initTab(List<MainTagRsp.Tag> tags) {
        // With no tags nothing is added and the pager keeps no adapter, so the screen stays empty
        // without showing the error panel.
        if (tags == null || tags.isEmpty()) {
            return;
        }
        MainTagRsp.Tag tag;
        for (int i = 0; i < tags.size(); i++) {
            tag = tags.get(i);
            mTitles.add(tag.tagname);
            // The arguments carry the tag id and name, which the framework keeps when it recreates
            // a fragment.
            ChannelFragment fragment = ChannelFragment.instance();
            Bundle bundle = new Bundle();
            bundle.putString(ChannelFragment.TAG_ID, tag.id);
            bundle.putString(ChannelFragment.TAG_NAME, tag.tagname);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // The limit equals the tab count, so no page is torn down while swiping; e.g. with 6 tags
        // every other page stays within the limit.
        mViewPager.setOffscreenPageLimit(mTitles.size());
        mViewPager.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every menu item opens search, since the item is never checked; returning false leaves
        // the event unconsumed.
        SearchActivity.start(ChannelActivity.this);
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_channel, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private class TabPageIndicatorAdapter extends FragmentPagerAdapter {
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The position indexes fragments directly, which relies on initTab having added one
         * fragment per title.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public int getCount() {
            return mTitles.size();
        }
    }


    private void getTags() {
        // The error panel is hidden before each attempt, so a retry clears the old failure unless
        // it fails again.
        net_errror.setVisibility(View.GONE);
        String userId = PreferencesUtils.getUserId(this);
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().getMainTags(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MainTagRsp>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted hides the panel again after a successful reply.
                        net_errror.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        net_errror.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(MainTagRsp rsp) {
                        // A null body builds no tabs, and the panel stays hidden because no error
                        // fires.
                        if (rsp != null) {
                            initTab(rsp.records);
                        }
                    }
                });

        addSubscription(subscription);
    }
}
