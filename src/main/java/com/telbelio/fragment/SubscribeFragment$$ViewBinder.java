/*
 * Fills the fragment's six view fields from the inflated layout and clears them again in unbind.
 * findRequiredView fails when an id is missing, so the layout must contain every one of these
 * views.
 */
package com.telbelio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SubscribeFragment$$ViewBinder<T extends SubscribeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // recyclerView and swipeRefreshLayout are cast to their declared field types. The other
        // four fields are plain View, so they are assigned without a cast.
        View view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
        target.net_error = finder.findRequiredView(source, R.id.net_error, "field 'net_error'");
        target.mRetry = finder.findRequiredView(source, R.id.tv_retry, "field 'mRetry'");
        target.no_subscribe = finder.findRequiredView(source, R.id.no_subscribe, "field 'no_subscribe'");
        target.mFound = finder.findRequiredView(source, R.id.tv_found, "field 'mFound'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every field that bind set, so the target no longer holds the views.
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.net_error = null;
        target.mRetry = null;
        target.no_subscribe = null;
        target.mFound = null;
    }
}
