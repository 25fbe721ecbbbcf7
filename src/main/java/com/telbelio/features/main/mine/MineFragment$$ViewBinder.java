/*
 * Fills the view fields of a MineFragment from its inflated layout and clears them again. bind
 * looks up each of the fourteen ids in the source view, casts it to the field's declared type
 * where that type is narrower than View, and stores it; unbind sets the same fields to null.
 * ButterKnife.bind(this, view) in the fragment's onCreateView is what runs bind, so every id here
 * must exist in that layout.
 */
package com.telbelio.features.main.mine;

import android.view.View;

import butterknife.ButterKnife;

import com.telbelio.R;

public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'mAvatar'");
    // castView casts the found view to the field's type; mAvatar is an ImageView, so any other
    // widget under iv_avatar fails at this cast.
    target.mAvatar = finder.castView(view, R.id.iv_avatar, "field 'mAvatar'");
    view = finder.findRequiredView(source, R.id.mysubscribe, "field 'mSubscribe'");
    // Row containers are declared as plain View, so they are assigned without a cast.
    target.mSubscribe = view;
    view = finder.findRequiredView(source, R.id.tv_subscribe_num, "field 'mTvSubscribeNum'");
    target.mTvSubscribeNum = finder.castView(view, R.id.tv_subscribe_num, "field 'mTvSubscribeNum'");
    view = finder.findRequiredView(source, R.id.mylike, "field 'mLike'");
    target.mLike = view;
    view = finder.findRequiredView(source, R.id.tv_like_num, "field 'mTvLikeNum'");
    target.mTvLikeNum = finder.castView(view, R.id.tv_like_num, "field 'mTvLikeNum'");
    view = finder.findRequiredView(source, R.id.information, "field 'mInformation'");
    target.mInformation = view;
    view = finder.findRequiredView(source, R.id.setting, "field 'mSetting'");
    target.mSetting = view;
    view = finder.findRequiredView(source, R.id.tucao, "field 'mTucao'");
    target.mTucao = view;
    view = finder.findRequiredView(source, R.id.feedback, "field 'mFeedback'");
    target.mFeedback = view;
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mTvNickname'");
    target.mTvNickname = finder.castView(view, R.id.tv_nickname, "field 'mTvNickname'");
    view = finder.findRequiredView(source, R.id.edit_nickname, "field 'mEditNickname'");
    target.mEditNickname = finder.castView(view, R.id.edit_nickname, "field 'mEditNickname'");
    view = finder.findRequiredView(source, R.id.img_edit, "field 'mImgEdit'");
    target.mImgEdit = finder.castView(view, R.id.img_edit, "field 'mImgEdit'");
    view = finder.findRequiredView(source, R.id.img_commit, "field 'mImgCommit'");
    target.mImgCommit = finder.castView(view, R.id.img_commit, "field 'mImgCommit'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'mTip'");
    target.mTip = finder.castView(view, R.id.tv_tip, "field 'mTip'");
  }

  @Override
  public void unbind(T target) {
    target.mAvatar = null;
    target.mSubscribe = null;
    target.mTvSubscribeNum = null;
    target.mLike = null;
    target.mTvLikeNum = null;
    target.mInformation = null;
    target.mSetting = null;
    target.mTucao = null;
    target.mFeedback = null;
    target.mTvNickname = null;
    target.mEditNickname = null;
    target.mImgEdit = null;
    target.mImgCommit = null;
    target.mTip = null;
  }
}
