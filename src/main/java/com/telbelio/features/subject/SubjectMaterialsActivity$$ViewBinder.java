/*
 * Connects the activity's six annotated view fields to views found by id in the given source, and
 * clears them again. bind looks up each id with findRequiredView, which fails when a view is
 * missing, and casts the typed fields; container and mForeground stay plain Views. unbind sets all
 * six fields back to null so the activity no longer references those views.
 */
package com.telbelio.features.subject;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SubjectMaterialsActivity$$ViewBinder<T extends com.telbelio.features.subject.SubjectMaterialsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.bg_toolbar, "field 'mToolbarBackground'");
    target.mToolbarBackground = finder.castView(view, R.id.bg_toolbar, "field 'mToolbarBackground'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.tv_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.foreground, "field 'mForeground'");
    target.mForeground = view;
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.recyclerView = null;
    target.mToolbarBackground = null;
    target.container = null;
    target.mTitle = null;
    target.mForeground = null;
  }
}
