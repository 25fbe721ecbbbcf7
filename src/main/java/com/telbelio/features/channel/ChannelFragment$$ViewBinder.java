/*
 * Binds the channel fragment's list and view stub from a view tree by resource id, and releases
 * them again. Each lookup uses findRequiredView, so the fragment layout must contain both ids.
 */
package com.telbelio.features.channel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.telbelio.R;

public class ChannelFragment$$ViewBinder<T extends ChannelFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.viewStub, "field 'viewStub'");
    target.viewStub = finder.castView(view, R.id.viewStub, "field 'viewStub'");
  }

  /**
   * Clears both fields so the fragment holds no views after its view tree is released.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.viewStub = null;
  }
}
