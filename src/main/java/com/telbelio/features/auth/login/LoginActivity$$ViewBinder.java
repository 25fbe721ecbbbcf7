/*
 * Generated ButterKnife binder for LoginActivity. bind looks up five required views in source and
 * assigns them to the target's View fields, which are package-visible so this class can set them
 * directly; unbind clears all five.
 */
package com.telbelio.features.auth.login;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing, and the quoted text names the field in the
    // error; no cast is needed because every field is typed View.
    view = finder.findRequiredView(source, R.id.phone_login, "field 'mPhoneLogin'");
    target.mPhoneLogin = view;
    view = finder.findRequiredView(source, R.id.qq_login, "field 'mQQLogin'");
    target.mQQLogin = view;
    view = finder.findRequiredView(source, R.id.weibo_login, "field 'mSinaLogin'");
    target.mSinaLogin = view;
    view = finder.findRequiredView(source, R.id.weixin_login, "field 'mWeixinLogin'");
    target.mWeixinLogin = view;
    view = finder.findRequiredView(source, R.id.login_later, "field 'loginLater'");
    target.loginLater = view;
  }

  @Override public void unbind(T target) {
    target.mPhoneLogin = null;
    target.mQQLogin = null;
    target.mSinaLogin = null;
    target.mWeixinLogin = null;
    target.loginLater = null;
  }
}
