/*
 * Binds the fragment's recycler view, found label, view stub and no-result view by id onto its
 * fields, and clears them again on unbind. Each lookup is required, so a layout missing any of
 * these ids fails at bind time rather than later.
 */
package com.telbelio.features.search.subject;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SearchSubjectFragment$$ViewBinder<T extends com.telbelio.features.search.subject.SearchSubjectFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.tv_found, "field 'mFound'");
    target.mFound = finder.castView(view, R.id.tv_found, "field 'mFound'");
    view = finder.findRequiredView(source, R.id.viewStub, "field 'viewStub'");
    target.viewStub = finder.castView(view, R.id.viewStub, "field 'viewStub'");
    view = finder.findRequiredView(source, R.id.no_search_result, "field 'mNoResult'");
    // No cast is needed because the field is declared as a plain View.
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
