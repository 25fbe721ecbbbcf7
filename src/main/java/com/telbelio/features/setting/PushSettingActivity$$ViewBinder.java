/*
 * Binds a PushSettingActivity's single checkbox: bind finds the required view by id and casts it
 * to the field's type, and unbind sets the field to null.
 */
package com.telbelio.features.setting;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.telbelio.R;

public class PushSettingActivity$$ViewBinder<T extends PushSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkbox, "field 'checkBox'");
  }

  @Override
  public void unbind(T target) {
    target.checkBox = null;
  }
}
