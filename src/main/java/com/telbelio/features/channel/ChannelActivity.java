/*
 * Tabbed screen of channels whose tab list comes from the server. onCreate attaches the
 * swipe-to-close behaviour, binds the views, starts the tag request and shows a one-time guide
 * image. Each tag that arrives becomes a title and a ChannelFragment carrying the tag's id and
 * name. The pager adapter serves both lists by position. A failed request reveals an error panel,
 * whose retry view repeats the same request.
 */
package com.telbelio.features.channel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.BaseActivity;
import com.telbelio.features.search.SearchActivity;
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

/**
 * 分类专题界面
 */
public class ChannelActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {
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

    /**
     * Titles and fragments are filled in step by initTab, so index i in both lists refers to the
     * same tag, and the adapter relies on that.
     */
    private List<String> mTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Launches the screen with an explicit intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ChannelActivity.class);
        context.startActivity(intent);
    }

    private void initSlidr() {
        // Sets up a swipe from the left edge that slides the screen away while fading a black
        // scrim.
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .sensitivity(1f)
                .scrimColor(Color.BLACK)
                .scrimStartAlpha(0.8f)
                .scrimEndAlpha(0f)
                .velocityThreshold(2400)
                .distanceThreshold(0.2f)
                .edge(true)
                .edgeSize(0.25f) // The % of the screen that counts as the edge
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
        _guide();
    }

    private void init() {
        toolbar.setTitle("");
        // The empty title keeps the action bar's default title text off the toolbar.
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
            public void onClick(View v) {
                getTags();
            }
        });
    }

    private void initTab(List<MainTagRsp.Tag> tags) {
        // A null or empty tag list leaves the pager without an adapter.
        if (tags != null && !tags.isEmpty()) {
            for (int i = 0; i < tags.size(); i++) {
                MainTagRsp.Tag tag = tags.get(i);
                mTitles.add(tag.tagname);
                ChannelFragment fragment = ChannelFragment.instance();
                Bundle bundle = new Bundle();
                bundle.putString(ChannelFragment.TAG_ID, tag.id);
                bundle.putString(ChannelFragment.TAG_NAME, tag.tagname);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }

            // The off-screen limit equals the tab count, so every channel fragment stays alive
            // once created instead of being rebuilt when swiped away.
            mViewPager.setOffscreenPageLimit(mTitles.size());
            mViewPager.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
            // The tab strip is attached only after the pager has its adapter, so it can read the
            // page titles.
            mTabLayout.setViewPager(mViewPager);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        SearchActivity.start(this);
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_channel, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void getTags() {
        // The error panel is hidden at the start of every attempt, retries included, and is shown
        // again only from onError.
        net_errror.setVisibility(View.GONE);
        String userId = PreferencesUtils.getUserId(this);

        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .getMainTags(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MainTagRsp>() {
                    @Override
                    public void onCompleted() {
                        net_errror.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        net_errror.setVisibility(View.VISIBLE);
                    }

                    // A null response is ignored, which leaves the screen without tabs and with
                    // the error panel hidden.
                    @Override
                    public void onNext(MainTagRsp rsp) {
                        if (rsp != null) {
                            // Only the records list is passed on; initTab handles the case where
                            // it is null.
                            initTab(rsp.records);
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void _guide() {
        // The preference flag is written before the guide is shown, so the image appears at most
        // once, even if the user leaves without tapping it.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean guide = preferences.getBoolean("GUIDE_CHANNEL_V1", false);
        if (!guide) {
            preferences.edit().putBoolean("GUIDE_CHANNEL_V1", true).apply();
            final ImageView iv_guide = (ImageView) findViewById(R.id.iv_guide);
            iv_guide.setVisibility(View.VISIBLE);
            iv_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_guide.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Serves pages from the activity's lists. getCount uses the title list, so the page count
     * follows mTitles.
     */
    private class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ChannelActivity.this.fragments.get(position);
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

}
