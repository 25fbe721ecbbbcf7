/*
 * Binds SubscribeFragment's six view fields to views looked up by resource id in its inflated
 * layout, and clears them again on unbind.
 */
package com.telbelio.features.main.subscribe;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SubscribeFragment$$ViewBinder<T extends SubscribeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when an id is missing from the layout, so each of these ids must
    // exist in the fragment's view; the string names the field in that failure.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.net_error, "field 'net_error'");
    target.net_error = view;
    view = finder.findRequiredView(source, R.id.tv_retry, "field 'mRetry'");
    target.mRetry = view;
    view = finder.findRequiredView(source, R.id.no_subscribe, "field 'no_subscribe'");
    target.no_subscribe = view;
    view = finder.findRequiredView(source, R.id.tv_found, "field 'mFound'");
    target.mFound = view;
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the fragment drop its view references; code that uses them
    // afterwards must check for null.
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.net_error = null;
    target.mRetry = null;
    target.no_subscribe = null;
    target.mFound = null;
  }
}
