/*
 * Binds MyInfoActivity's recyclerView field to the view with the recyclerView id when the activity
 * is bound, and sets the field back to null on unbind.
 */
package com.telbelio.features.user.myinfo;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class MyInfoActivity$$ViewBinder<T extends MyInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
    }
}
