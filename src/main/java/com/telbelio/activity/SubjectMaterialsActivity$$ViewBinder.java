/*
 * Binds the six views of the subject materials screen to the activity's fields by id and sets
 * every one of them to null on unbind.
 */
package com.telbelio.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SubjectMaterialsActivity$$ViewBinder<T extends SubjectMaterialsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    // castView casts the found view to the field's type, here Toolbar; a layout view of another
    // type fails here, with the field named in the error.
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.bg_toolbar, "field 'mToolbarBackground'");
    target.mToolbarBackground = finder.castView(view, R.id.bg_toolbar, "field 'mToolbarBackground'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    // No cast is needed because container is declared as a plain View, as is mForeground below.
    target.container = view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.tv_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.foreground, "field 'mForeground'");
    target.mForeground = view;
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.recyclerView = null;
    target.mToolbarBackground = null;
    target.container = null;
    target.mTitle = null;
    target.mForeground = null;
  }
}
