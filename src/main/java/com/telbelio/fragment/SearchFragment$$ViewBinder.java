/*
 * Fills the two tab and pager fields of a SearchFragment from its layout by id, casting each view
 * to the field type. unbind nulls both fields again.
 */
package com.telbelio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = finder.findRequiredView(source, R.id.smartTabLayout, "field 'smartTabLayout'");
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
