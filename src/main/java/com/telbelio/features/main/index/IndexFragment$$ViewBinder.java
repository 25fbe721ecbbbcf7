/*
 * Connects IndexFragment's seven view fields to views found in an inflated layout, and clears them
 * again. bind looks up each id with findRequiredView, which fails when the id is absent. It then
 * casts through castView wherever the field has a specific type. unbind sets every field back to
 * null, so the fragment holds no views after unbinding.
 */
package com.telbelio.features.main.index;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.telbelio.R;

public class IndexFragment$$ViewBinder<T extends IndexFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.fab, "field 'mFab'");
        target.mFab = finder.castView(view, R.id.fab, "field 'mFab'");
        // mChannel, net_error and mRetry are declared as plain View, so the found view is assigned
        // without a cast.
        view = finder.findRequiredView(source, R.id.iv_channel, "field 'mChannel'");
        target.mChannel =  view;
        view = finder.findRequiredView(source, R.id.iv_search, "field 'mSearch'");
        target.mSearch = finder.castView(view, R.id.iv_search, "field 'mSearch'");
        view = finder.findRequiredView(source, R.id.net_error, "field 'net_error'");
        target.net_error =  view;
        view = finder.findRequiredView(source, R.id.tv_retry, "field 'mRetry'");
        target.mRetry =  view;
    }

    @Override
    public void unbind(T target) {
        // Clears exactly the seven fields that bind filled.
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.mFab = null;
        target.mChannel = null;
        target.mSearch = null;
        target.net_error = null;
        target.mRetry = null;
    }
}
