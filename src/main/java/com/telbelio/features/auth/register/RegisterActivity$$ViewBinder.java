/*
 * Connects RegisterActivity's view fields to its inflated layout. bind looks up each of the seven
 * views by id in source, casts it to the field's type and assigns it to the target. unbind sets
 * those same seven fields back to null, so the activity no longer holds the views.
 */
package com.telbelio.features.auth.register;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws if an id is not found in source and names the quoted field in the
   * message, so a layout that lacks any of these ids fails here, at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.navigation_icon, "field 'navigationIcon'");
    target.navigationIcon = finder.castView(view, R.id.navigation_icon, "field 'navigationIcon'");
    view = finder.findRequiredView(source, R.id.tv_copyright, "field 'mCopyRight'");
    target.mCopyRight = finder.castView(view, R.id.tv_copyright, "field 'mCopyRight'");
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'mEditPhone'");
    target.mEditPhone = finder.castView(view, R.id.edit_phone, "field 'mEditPhone'");
    view = finder.findRequiredView(source, R.id.edit_verify, "field 'mEditVerify'");
    target.mEditVerify = finder.castView(view, R.id.edit_verify, "field 'mEditVerify'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
    target.mEditPassword = finder.castView(view, R.id.edit_password, "field 'mEditPassword'");
    view = finder.findRequiredView(source, R.id.tv_getverify, "field 'mTvGetVerify'");
    target.mTvGetVerify = finder.castView(view, R.id.tv_getverify, "field 'mTvGetVerify'");
    view = finder.findRequiredView(source, R.id.btn_register, "field 'mBtnRegister'");
    target.mBtnRegister = finder.castView(view, R.id.btn_register, "field 'mBtnRegister'");
  }

  /**
   * Clears exactly the fields that bind assigned; the target's view fields must not be used again
   * until bind runs.
   */
  @Override public void unbind(T target) {
    target.navigationIcon = null;
    target.mCopyRight = null;
    target.mEditPhone = null;
    target.mEditVerify = null;
    target.mEditPassword = null;
    target.mTvGetVerify = null;
    target.mBtnRegister = null;
  }
}
