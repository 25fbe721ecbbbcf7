/*
 * Fills ChannelActivity's five annotated view fields from its layout and clears them on unbind.
 * Each id goes through the finder's required lookup. The tab layout, pager and toolbar are cast to
 * their field types, while the error panel and the retry view are stored as plain View.
 */
package com.telbelio.features.channel;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class ChannelActivity$$ViewBinder<T extends ChannelActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.smartTabLayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.smartTabLayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.net_error, "field 'net_errror'");
    target.net_errror = view;
    view = finder.findRequiredView(source, R.id.tv_retry, "field 'mRetry'");
    target.mRetry = view;
  }

  @Override
  public void unbind(T target) {
    // Nulls the same five fields that bind set, releasing the views.
    target.mTabLayout = null;
    target.mViewPager = null;
    target.toolbar = null;
    target.net_errror = null;
    target.mRetry = null;
  }
}
