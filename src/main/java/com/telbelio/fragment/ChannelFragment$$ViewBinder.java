/*
 * Connects the channel screen's list view and view stub to the target fragment's fields. bind
 * looks each required view up by id and casts it into its field. unbind clears both fields.
 */
package com.telbelio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class ChannelFragment$$ViewBinder<T extends com.telbelio.fragment.ChannelFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.viewStub, "field 'viewStub'");
    target.viewStub = finder.castView(view, R.id.viewStub, "field 'viewStub'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.viewStub = null;
  }
}
