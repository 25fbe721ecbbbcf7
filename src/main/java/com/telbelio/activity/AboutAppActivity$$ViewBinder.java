/*
 * Fills AboutAppActivity's view fields from the source layout and clears them again. bind looks up
 * each required id through the finder and assigns it, casting only the version label to TextView.
 * unbind sets the same four fields to null, so the activity keeps no views after it.
 */
package com.telbelio.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telbelio.R;

public class AboutAppActivity$$ViewBinder<T extends AboutAppActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.copyright, "field 'mCopyright'");
    target.mCopyright = view;
    view = finder.findRequiredView(source, R.id.disclaimer, "field 'mDisclaimer'");
    target.mDisclaimer = view;
    view = finder.findRequiredView(source, R.id.update, "field 'mUpdate'");
    target.mUpdate = view;
    view = finder.findRequiredView(source, R.id.app_version, "field 'appVersion'");
    target.appVersion = finder.castView(view, R.id.app_version, "field 'appVersion'");
  }

  @Override public void unbind(T target) {
    target.mCopyright = null;
    target.mDisclaimer = null;
    target.mUpdate = null;
    target.appVersion = null;
  }
}
