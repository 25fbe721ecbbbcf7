/*
 * Fills the three bottom tab views of the main screen by id in bind and drops the references in
 * unbind. MainActivity needs these fields set before setClickListener and setFragment run.
 */
package com.telbelio.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class MainActivity$$ViewBinder<T extends com.telbelio.activity.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_recommend, "field 'mTabRecommend'");
    target.mTabRecommend = view;
    view = finder.findRequiredView(source, R.id.tab_subscribe, "field 'mTabSubscribe'");
    target.mTabSubscribe = view;
    view = finder.findRequiredView(source, R.id.tab_mine, "field 'mTabMine'");
    target.mTabMine = view;
  }

  @Override public void unbind(T target) {
    target.mTabRecommend = null;
    target.mTabSubscribe = null;
    target.mTabMine = null;
  }
}
