/*
 * Binds the material search fragment's list, "found" text, view stub and no-result view from the
 * inflated layout, and nulls them all on unbind so the fragment holds no views after its view is
 * gone.
 */
package com.telbelio.features.search.material;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SearchMaterialFragment$$ViewBinder<T extends com.telbelio.features.search.material.SearchMaterialFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: an id absent from the layout fails the bind instead of leaving a
    // null field.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.tv_found, "field 'mFound'");
    target.mFound = finder.castView(view, R.id.tv_found, "field 'mFound'");
    view = finder.findRequiredView(source, R.id.viewStub, "field 'viewStub'");
    target.viewStub = finder.castView(view, R.id.viewStub, "field 'viewStub'");
    // This runs before the fragment's init inflates the stub, so no_search_result must be part of
    // the base layout and not of the stub's content. It is kept as a plain View, with no cast.
    view = finder.findRequiredView(source, R.id.no_search_result, "field 'mNoResult'");
    target.mNoResult = view;
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
    target.mFound = null;
    target.viewStub = null;
    target.mNoResult = null;
  }
}
