/*
 * Generated ButterKnife binder for PhoneLoginActivity. bind finds each of the six required views
 * in source, casts it with castView to the field's declared type and assigns it to the target's
 * package-visible field; unbind sets all six back to null.
 */
package com.telbelio.features.auth.login;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class PhoneLoginActivity$$ViewBinder<T extends PhoneLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, naming the quoted field in the
    // message.
    view = finder.findRequiredView(source, R.id.navigation_icon, "field 'navigationIcon'");
    // castView converts the plain View to ImageView, the type declared for navigationIcon; a
    // mismatched widget type in the layout fails here.
    target.navigationIcon = finder.castView(view, R.id.navigation_icon, "field 'navigationIcon'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin'");
    target.mBtnLogin = finder.castView(view, R.id.btn_login, "field 'mBtnLogin'");
    view = finder.findRequiredView(source, R.id.edit_phone, "field 'mEditPhone'");
    target.mEditPhone = finder.castView(view, R.id.edit_phone, "field 'mEditPhone'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'mEditPassword'");
    target.mEditPassword = finder.castView(view, R.id.edit_password, "field 'mEditPassword'");
    view = finder.findRequiredView(source, R.id.tv_register, "field 'mRegister'");
    target.mRegister = finder.castView(view, R.id.tv_register, "field 'mRegister'");
    view = finder.findRequiredView(source, R.id.tv_find_password, "field 'mFindPassword'");
    target.mFindPassword = finder.castView(view, R.id.tv_find_password, "field 'mFindPassword'");
  }

  @Override public void unbind(T target) {
    target.navigationIcon = null;
    target.mBtnLogin = null;
    target.mEditPhone = null;
    target.mEditPassword = null;
    target.mRegister = null;
    target.mFindPassword = null;
  }
}
