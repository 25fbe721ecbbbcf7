/*
 * Copies the views of FindPasswordActivity's layout into its six annotated fields, and clears them
 * again. bind looks up each view id with the finder's required lookup and then casts the view to
 * the field's declared type. The quoted field name is the label used when a lookup or cast cannot
 * be satisfied. unbind nulls the same six fields, so bind must run after the layout is set.
 */
package com.telbelio.features.auth.retrieve;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class FindPasswordActivity$$ViewBinder<T extends FindPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_icon, "field 'navigationIcon'");
    target.navigationIcon = finder.castView(view, R.id.navigation_icon, "field 'navigationIcon'");
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'mEditPhone'");
    target.mEditPhone = finder.castView(view, R.id.edit_phone, "field 'mEditPhone'");
    view = finder.findRequiredView(source, R.id.edit_verify, "field 'mEditVerify'");
    target.mEditVerify = finder.castView(view, R.id.edit_verify, "field 'mEditVerify'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
    target.mEditPassword = finder.castView(view, R.id.edit_password, "field 'mEditPassword'");
    view = finder.findRequiredView(source, R.id.tv_getverify, "field 'mTvGetVerify'");
    target.mTvGetVerify = finder.castView(view, R.id.tv_getverify, "field 'mTvGetVerify'");
    view = finder.findRequiredView(source, R.id.btn_findpwd, "field 'mBtnFindPwd'");
    target.mBtnFindPwd = finder.castView(view, R.id.btn_findpwd, "field 'mBtnFindPwd'");
  }

  /**
   * Drops the view references so the activity's fields no longer point at the layout.
   */
  @Override
  public void unbind(T target) {
    target.navigationIcon = null;
    target.mEditPhone = null;
    target.mEditVerify = null;
    target.mEditPassword = null;
    target.mTvGetVerify = null;
    target.mBtnFindPwd = null;
  }
}
