/*
 * Fills the four row fields of a SettingActivity with views found by id in the source, all kept as
 * plain View so no cast is needed, and sets each back to null on unbind.
 */
package com.telbelio.features.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the field, when the id is not in the layout.
    view = finder.findRequiredView(source, R.id.push_setting, "field 'mPushSetting'");
    target.mPushSetting = view;
    view = finder.findRequiredView(source, R.id.video_setting, "field 'mVideoSetting'");
    target.mVideoSetting = view;
    view = finder.findRequiredView(source, R.id.about_app, "field 'mAboutApp'");
    target.mAboutApp = view;
    view = finder.findRequiredView(source, R.id.exit, "field 'mExit'");
    target.mExit = view;
  }

  @Override
  public void unbind(T target) {
    target.mPushSetting = null;
    target.mVideoSetting = null;
    target.mAboutApp = null;
    target.mExit = null;
  }
}
