/*
 * Fills the subject search fragment's recyclerView, mFound, viewStub and mNoResult fields from the
 * views with matching IDs in the source, and sets all four back to null in unbind.
 */
package com.telbelio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SearchSubjectFragment$$ViewBinder<T extends SearchSubjectFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.tv_found, "field 'mFound'");
    target.mFound = finder.castView(view, R.id.tv_found, "field 'mFound'");
    view = finder.findRequiredView(source, R.id.viewStub, "field 'viewStub'");
    target.viewStub = finder.castView(view, R.id.viewStub, "field 'viewStub'");
    view = finder.findRequiredView(source, R.id.no_search_result, "field 'mNoResult'");
    // findRequiredView throws if the ID is absent, so every field is set after a successful bind;
    // mNoResult keeps the plain View type.
    target.mNoResult = view;
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.mFound = null;
    target.viewStub = null;
    target.mNoResult = null;
  }
}
