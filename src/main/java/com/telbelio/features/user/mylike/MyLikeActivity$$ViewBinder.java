/*
 * Connects MyLikeActivity's view fields to the views in its layout when the activity is bound, and
 * clears them all on unbind. Each view is found by id with findRequiredView and then cast to the
 * type of its field.
 */
package com.telbelio.features.user.mylike;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class MyLikeActivity$$ViewBinder<T extends MyLikeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.action_bar_menu, "field 'mTvEdit'");
        target.mTvEdit = finder.castView(view, R.id.action_bar_menu, "field 'mTvEdit'");
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.no_like, "field 'no_like'");
        target.no_like = finder.castView(view, R.id.no_like, "field 'no_like'");
        // net_error is typed as a plain View, so it is assigned without the castView step used for
        // the other fields.
        target.net_error = finder.findRequiredView(source, R.id.net_error, "field 'net_error'");
        view = finder.findRequiredView(source, R.id.tv_retry, "field 'mRetry'");
        target.mRetry = finder.castView(view, R.id.tv_retry, "field 'mRetry'");
    }

    @Override
    public void unbind(T target) {
        // Setting each field to null drops the activity's references to its views once it is
        // unbound.
        target.mTvEdit = null;
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.no_like = null;
        target.net_error = null;
        target.mRetry = null;
    }
}
