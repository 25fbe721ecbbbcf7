/*
 * Fills ChannelActivity's five view fields from the source layout. The tab strip, pager and
 * toolbar are cast to their declared types, while the error panel and retry button are kept as
 * plain Views. unbind nulls all five, so the activity holds no views after it.
 */
package com.telbelio.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class ChannelActivity$$ViewBinder<T extends ChannelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, so every id
    // bound here must exist in activity_channel.
    view = finder.findRequiredView(source, R.id.smartTabLayout, "field 'mTabLayout'");
    target.mTabLayout = finder.<SmartTabLayout>castView(view, R.id.smartTabLayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.<ViewPager>castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.<Toolbar>castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.net_error, "field 'net_errror'");
    target.net_errror = view;
    view = finder.findRequiredView(source, R.id.tv_retry, "field 'mRetry'");
    target.mRetry = view;
  }

  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mViewPager = null;
    target.toolbar = null;
    target.net_errror = null;
    target.mRetry = null;
  }
}
