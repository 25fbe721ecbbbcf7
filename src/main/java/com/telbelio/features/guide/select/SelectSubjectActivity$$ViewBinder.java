/*
 * Binds the six required views of SelectSubjectActivity's layout into its fields by id and clears
 * them again on unbind. bind fetches each view through the Finder from the given source, and casts
 * only where the field is narrower than View; unbind nulls the same six fields.
 */
package com.telbelio.features.guide.select;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SelectSubjectActivity$$ViewBinder<T extends com.telbelio.features.guide.select.SelectSubjectActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws rather than returning null when the id is absent, so the quoted
        // field name only labels that error.
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");

        view = finder.findRequiredView(source, R.id.tv_confirm, "field 'mConfirm'");
        target.mConfirm = finder.castView(view, R.id.tv_confirm, "field 'mConfirm'");

        view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
        target.loading = finder.castView(view, R.id.loading, "field 'loading'");

        view = finder.findRequiredView(source, R.id.net_error, "field 'net_error'");
        // net_error, mRetry and mSkip are declared as plain View, so no cast is needed.
        target.net_error = view;

        view = finder.findRequiredView(source, R.id.tv_retry, "field 'mRetry'");
        target.mRetry = view;

        view = finder.findRequiredView(source, R.id.skip, "field 'mSkip'");
        target.mSkip = view;
    }

    @Override
    public void unbind(T target) {
        // After this the activity holds no view references, so the fields must not be used until
        // bind runs again.
        target.recyclerView = null;
        target.mConfirm = null;

        target.loading = null;

        target.net_error = null;
        target.mRetry = null;

        target.mSkip = null;
    }
}
