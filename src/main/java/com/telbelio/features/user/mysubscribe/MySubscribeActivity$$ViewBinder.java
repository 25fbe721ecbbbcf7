/*
 * Binds MySubscribeActivity's package-visible view fields by looking up each required view by id
 * in the source and casting it to the field type. A missing view fails with the quoted field name
 * as its description. unbind sets the same six fields back to null.
 */
package com.telbelio.features.user.mysubscribe;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class MySubscribeActivity$$ViewBinder<T extends MySubscribeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_sort, "field 'mSort'");
    target.mSort = finder.castView(view, R.id.iv_sort, "field 'mSort'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.no_subscribe, "field 'no_subscribe'");
    target.no_subscribe = finder.castView(view, R.id.no_subscribe, "field 'no_subscribe'");
    view = finder.findRequiredView(source, R.id.net_error, "field 'net_error'");
    // The field is declared as a plain View, so no cast is needed.
    target.net_error = view;
    view = finder.findRequiredView(source, R.id.tv_retry, "field 'mRetry'");
    target.mRetry = finder.castView(view, R.id.tv_retry, "field 'mRetry'");
  }

  @Override public void unbind(T target) {
    target.mSort = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.no_subscribe = null;
    target.net_error = null;
    target.mRetry = null;
  }
}
