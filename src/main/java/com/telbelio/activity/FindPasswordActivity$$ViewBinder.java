/*
 * Looks up each of the six views the password-recovery screen needs in the given source and stores
 * it in the matching field of the activity, then clears those fields again on unbind.
 * findRequiredView fails when an id is not in the inflated layout, so bind can only succeed after
 * the content view has been set.
 */
package com.telbelio.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telbelio.R;

public class FindPasswordActivity$$ViewBinder<T extends FindPasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id and then cast to the field's declared type; the quoted field name
   * only serves to name the field in the error if either step fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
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
   * Nulls every field that bind set, so the activity no longer holds the views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.navigationIcon = null;
    target.mEditPhone = null;
    target.mEditVerify = null;
    target.mEditPassword = null;
    target.mTvGetVerify = null;
    target.mBtnFindPwd = null;
  }
}
