/*
 * Looks up the settings screen's four views by id and stores each in the matching field of the
 * activity. On unbind it sets those fields back to null, so the activity no longer holds the
 * views.
 */
package com.telbelio.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, and its error message names the
    // field.
    view = finder.findRequiredView(source, R.id.push_setting, "field 'mPushSetting'");
    target.mPushSetting = view;
    view = finder.findRequiredView(source, R.id.video_setting, "field 'mVideoSetting'");
    target.mVideoSetting = view;
    view = finder.findRequiredView(source, R.id.about_app, "field 'mAboutApp'");
    target.mAboutApp = view;
    view = finder.findRequiredView(source, R.id.exit, "field 'mExit'");
    target.mExit = view;
  }

  @Override public void unbind(T target) {
    target.mPushSetting = null;
    target.mVideoSetting = null;
    target.mAboutApp = null;
    target.mExit = null;
  }
}
