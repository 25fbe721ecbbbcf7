/*
 * Looks up the splash image view and the skip text view in the given source through the
 * ButterKnife finder, casts each one and stores it on the activity's fields. unbind sets both
 * fields back to null so the activity no longer holds the views.
 */
package com.telbelio.features.guide.splash;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SplashActivity$$ViewBinder<T extends com.telbelio.features.guide.splash.SplashActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted field name is the label the finder uses for this view if the id cannot be
        // found.
        view = finder.findRequiredView(source, R.id.iv, "field 'mSplashImg'");
        target.mSplashImg = finder.castView(view, R.id.iv, "field 'mSplashImg'");
        view = finder.findRequiredView(source, R.id.tv_skip, "field 'mSkip'");
        target.mSkip = finder.castView(view, R.id.tv_skip, "field 'mSkip'");
    }

    @Override public void unbind(T target) {
        target.mSplashImg = null;
        target.mSkip = null;
    }
}
