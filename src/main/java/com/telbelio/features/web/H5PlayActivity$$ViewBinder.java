/*
 * Finds each view that H5PlayActivity binds by id in the given source and stores it in the
 * activity's package-private fields, and unbind clears the same eight fields. It must run after
 * the activity's layout is inflated, because every lookup is a required one.
 */
package com.telbelio.features.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telbelio.R;

public class H5PlayActivity$$ViewBinder<T extends com.telbelio.features.web.H5PlayActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a quoted field description, so a missing id makes findRequiredView fail and
   * names the field, instead of leaving it null.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The three plain View fields (action_bar_menu, share, like) take the found view as is; the
    // remaining five are converted to their declared widget type with castView.
    view = finder.findRequiredView(source, R.id.action_bar_menu, "field 'action_bar_menu'");
    target.action_bar_menu = view;
    view = finder.findRequiredView(source, R.id.share, "field 'share'");
    target.share = view;
    view = finder.findRequiredView(source, R.id.like, "field 'like'");
    target.like = view;
    view = finder.findRequiredView(source, R.id.iv_like, "field 'mIvLike'");
    // The id and description are passed again so that a view of the wrong type also fails with a
    // message naming the field.
    target.mIvLike = finder.castView(view, R.id.iv_like, "field 'mIvLike'");
    view = finder.findRequiredView(source, R.id.tv_like, "field 'mTvLike'");
    target.mTvLike = finder.castView(view, R.id.tv_like, "field 'mTvLike'");
    view = finder.findRequiredView(source, R.id.tv_share, "field 'mTvShare'");
    target.mTvShare = finder.castView(view, R.id.tv_share, "field 'mTvShare'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.webView, "field 'webview'");
    target.webview = finder.castView(view, R.id.webView, "field 'webview'");
  }

  /**
   * Every field set in bind is reset to null here, in the same order.
   */
  @Override public void unbind(T target) {
    target.action_bar_menu = null;
    target.share = null;
    target.like = null;
    target.mIvLike = null;
    target.mTvLike = null;
    target.mTvShare = null;
    target.progressBar = null;
    target.webview = null;
  }
}
