/*
 * Fills a RecommendFragment's view fields from a layout and clears them again. bind finds each
 * required view by id in the source and casts it where the field has a narrower type than View.
 * unbind nulls the same seven fields, so the fragment keeps no view references after teardown.
 */
package com.telbelio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class RecommendFragment$$ViewBinder<T extends RecommendFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.fab, "field 'mFab'");
        target.mFab = finder.castView(view, R.id.fab, "field 'mFab'");
        // mChannel, net_error and mRetry are declared as plain View, so they are assigned straight
        // from findRequiredView with no cast step.
        target.mChannel = finder.findRequiredView(source, R.id.iv_channel, "field 'mChannel'");
        view = finder.findRequiredView(source, R.id.iv_search, "field 'mSearch'");
        target.mSearch = finder.castView(view, R.id.iv_search, "field 'mSearch'");
        target.net_error = finder.findRequiredView(source, R.id.net_error, "field 'net_error'");
        target.mRetry = finder.findRequiredView(source, R.id.tv_retry, "field 'mRetry'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.mFab = null;
        target.mChannel = null;
        target.mSearch = null;
        target.net_error = null;
        target.mRetry = null;
    }
}
