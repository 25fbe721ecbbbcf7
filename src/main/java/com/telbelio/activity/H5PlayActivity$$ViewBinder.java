/*
 * Binds the five views the play screen uses into the activity's fields and clears them on unbind.
 * The four plain View fields take the found view as it is, and only result is cast, to ImageView.
 */
package com.telbelio.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.telbelio.R;

public class H5PlayActivity$$ViewBinder<T extends H5PlayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.action_bar_menu, "field 'action_bar_menu'");
    target.action_bar_menu = view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = view;
    view = finder.findRequiredView(source, R.id.ding, "field 'ding'");
    target.ding = view;
    view = finder.findRequiredView(source, R.id.cai, "field 'cai'");
    target.cai = view;
    view = finder.findRequiredView(source, R.id.result, "field 'result'");
    target.result = finder.castView(view, R.id.result, "field 'result'");
  }

  @Override public void unbind(T target) {
    target.action_bar_menu = null;
    target.container = null;
    target.ding = null;
    target.cai = null;
    target.result = null;
  }
}
