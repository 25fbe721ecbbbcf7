/*
 * Finds the three bottom tab views (recommend, subscribe, mine) by id in the given source through
 * the ButterKnife finder. It assigns them to the activity's plain View fields without casting.
 * unbind sets all three fields back to null.
 */
package com.telbelio.features.main;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class MainActivity$$ViewBinder<T extends com.telbelio.features.main.MainActivity> implements ButterKnife.ViewBinder<T> {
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
