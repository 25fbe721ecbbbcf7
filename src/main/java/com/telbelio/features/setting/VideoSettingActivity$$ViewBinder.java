/*
 * Fills the three video-setting checkbox fields of a VideoSettingActivity by id from the source,
 * casting each found view to the field's CheckBox type, and sets all three to null on unbind.
 */
package com.telbelio.features.setting;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.telbelio.R;

public class VideoSettingActivity$$ViewBinder<T extends VideoSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Lookups run in field order; findRequiredView fails, naming the field, on the first id
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.checkbox_wifi, "field 'checkbox_wifi'");
    target.checkbox_wifi = finder.castView(view, R.id.checkbox_wifi, "field 'checkbox_wifi'");
    view = finder.findRequiredView(source, R.id.checkbox_mute, "field 'checkbox_mute'");
    target.checkbox_mute = finder.castView(view, R.id.checkbox_mute, "field 'checkbox_mute'");
    view = finder.findRequiredView(source, R.id.checkbox_mobile, "field 'checkbox_mobile'");
    target.checkbox_mobile = finder.castView(view, R.id.checkbox_mobile, "field 'checkbox_mobile'");
  }

  @Override
  public void unbind(T target) {
    target.checkbox_wifi = null;
    target.checkbox_mute = null;
    target.checkbox_mobile = null;
  }
}
