/*
 * Connects an AboutAppActivity to its views and lets go of them: bind finds four required views by
 * id in the source, casting only the version view to the field's TextView type, and unbind sets
 * all four fields to null.
 */
package com.telbelio.features.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telbelio.R;

public class AboutAppActivity$$ViewBinder<T extends AboutAppActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.copyright, "field 'mCopyright'");
    target.mCopyright = view;
    view = finder.findRequiredView(source, R.id.disclaimer, "field 'mDisclaimer'");
    target.mDisclaimer = view;
    view = finder.findRequiredView(source, R.id.update, "field 'mUpdate'");
    target.mUpdate = view;
    view = finder.findRequiredView(source, R.id.app_version, "field 'appVersion'");
    // The other three fields are plain View, so only this one needs castView.
    target.appVersion = finder.castView(view, R.id.app_version, "field 'appVersion'");
  }

  @Override
  public void unbind(T target) {
    target.mCopyright = null;
    target.mDisclaimer = null;
    target.mUpdate = null;
    target.appVersion = null;
  }
}
