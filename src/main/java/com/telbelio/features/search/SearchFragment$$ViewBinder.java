/*
 * Binds the search fragment's tab strip and pager fields from the inflated view, and clears them
 * again on unbind. Binding must happen before the fragment touches either field.
 */
package com.telbelio.features.search;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class SearchFragment$$ViewBinder<T extends com.telbelio.features.search.SearchFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the whole bind when the id is missing from the layout, so a bound
    // field is never left null after bind returns.
    view = finder.findRequiredView(source, R.id.smartTabLayout, "field 'smartTabLayout'");
    target.smartTabLayout = finder.castView(view, R.id.smartTabLayout, "field 'smartTabLayout'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
  }

  @Override
  public void unbind(T target) {
    target.smartTabLayout = null;
    target.viewPager = null;
  }
}
