/*
 * Wires the activity's layout views into its fields. bind looks up each id in the source through
 * the Finder, casts the view to the field's type when the field is narrower than View, and assigns
 * it; unbind sets the same twelve fields back to null. bind must run after the layout is inflated,
 * because each lookup is required and fails with the quoted field description when the id is
 * absent.
 */
package com.telbelio.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class VideoPlayActivity$$ViewBinder<T extends VideoPlayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_bar, "field 'appBarLayout'");
    target.appBarLayout = finder.castView(view, R.id.app_bar, "field 'appBarLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    // container, ding, cai and masking are declared as plain View, so they are assigned without a
    // cast.
    target.container = view;
    view = finder.findRequiredView(source, R.id.player, "field 'player'");
    target.player = finder.castView(view, R.id.player, "field 'player'");
    view = finder.findRequiredView(source, R.id.ding, "field 'ding'");
    target.ding = view;
    view = finder.findRequiredView(source, R.id.cai, "field 'cai'");
    target.cai = view;
    view = finder.findRequiredView(source, R.id.result, "field 'result'");
    target.result = finder.castView(view, R.id.result, "field 'result'");
    view = finder.findRequiredView(source, R.id.masking, "field 'masking'");
    target.masking = view;
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  /**
   * Clears every field bound above so the activity no longer holds view references; a field added
   * to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.appBarLayout = null;
    target.toolbar = null;
    target.iv_back = null;
    target.container = null;
    target.player = null;
    target.ding = null;
    target.cai = null;
    target.result = null;
    target.masking = null;
    target.fab = null;
    target.progressBar = null;
    target.recyclerView = null;
  }
}
