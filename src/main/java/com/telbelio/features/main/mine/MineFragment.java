/*
 * Shows the user's own profile page: nickname, avatar, like and subscription counts, and rows that
 * open other screens. onCreateView binds the views and runs init, which labels the rows, makes
 * this fragment the click listener and copies the user's server settings into shared preferences;
 * onResume then calls initNormalUi, which renders logged-in or logged-out state and calls
 * getUserInfo to refresh profile and counts. Changing the avatar runs as a chain: picker dialog,
 * permission request, camera or gallery, a square crop, then a Base64 upload in editUserAvatar.
 * Nickname editing swaps the name TextView for an EditText until the change is sent or dropped.
 * Each network call runs on the io scheduler, delivers on the main thread and is registered with
 * addSubscription.
 */
package com.telbelio.features.main.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.BaseFragment;
import com.telbelio.features.auth.login.LoginActivity;
import com.telbelio.features.feedback.FeedbackActivity;
import com.telbelio.features.setting.SettingActivity;
import com.telbelio.features.user.myinfo.MyInfoActivity;
import com.telbelio.features.user.mylike.MyLikeActivity;
import com.telbelio.features.user.mysubscribe.MySubscribeActivity;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.CountRsp;
import com.telbelio.response.LoginResponse;
import com.telbelio.response.UserConfigResponse;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.PreferencesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * CAREMA and GALLERY are the values stored in currentSelect; GALLERY also serves as the
     * permission request code that routes PermissionGen's outcome to doSomething or
     * doFailSomething.
     */
    private static final int CAREMA = 1;
    private static final int GALLERY = 2;

    @Bind(R.id.iv_avatar)
    ImageView mAvatar;
    @Bind(R.id.mysubscribe)
    View mSubscribe;
    @Bind(R.id.tv_subscribe_num)
    TextView mTvSubscribeNum;
    @Bind(R.id.mylike)
    View mLike;
    @Bind(R.id.tv_like_num)
    TextView mTvLikeNum;
    @Bind(R.id.information)
    View mInformation;
    @Bind(R.id.setting)
    View mSetting;
    @Bind(R.id.tucao)
    View mTucao;
    @Bind(R.id.feedback)
    View mFeedback;
    @Bind(R.id.tv_nickname)
    TextView mTvNickname;
    @Bind(R.id.edit_nickname)
    EditText mEditNickname;
    @Bind(R.id.img_edit)
    ImageView mImgEdit;
    @Bind(R.id.img_commit)
    ImageView mImgCommit;
    @Bind(R.id.tv_tip)
    TextView mTip;
    /**
     * Source chosen in the avatar dialog, 0 until the first choice; doSomething reads it after the
     * permission grant, and with 0 it launches nothing.
     */
    private int currentSelect;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Binding must come before init, since init dereferences the bound fields.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    /**
     * Each row is an included layout with its own commom_text label, so the label is found inside
     * the row rather than by a top-level id.
     */
    private void rendingBaseUi() {
        TextView tvInfo = (TextView) mInformation.findViewById(R.id.commom_text);
        tvInfo.setText(R.string.information);
        // mInfoDot must be set before initNormalUi reads it; onCreateView reaches here before
        // onResume, which keeps that order.
        mInfoDot = mInformation.findViewById(R.id.dot);
        TextView tvSetting = (TextView) mSetting.findViewById(R.id.commom_text);
        tvSetting.setText(R.string.setting);
        TextView tvTucao = (TextView) mTucao.findViewById(R.id.commom_text);
        tvTucao.setText(R.string.tucao);
        TextView tvFeedback = (TextView) mFeedback.findViewById(R.id.commom_text);
        tvFeedback.setText(R.string.what_you_want_see);
    }

    private void init() {
        rendingBaseUi();
        mAvatar.setOnClickListener(this);
        mSubscribe.setOnClickListener(this);
        mLike.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mTucao.setOnClickListener(this);
        mInformation.setOnClickListener(this);
        mImgEdit.setOnClickListener(this);
        mTvNickname.setOnClickListener(this);
        mImgCommit.setOnClickListener(this);

        // Fetch the user's settings
        getUserSetting();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // Logged out, the avatar opens login under request code 100, whose return
                // re-renders the page in onActivityResult.
                if (PreferencesUtils.isUserLogin(mContext)) {
                    showSelectDialog();
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.tv_nickname:
                // When logged in, tapping the name does nothing; editing starts only from
                // img_edit.
                if (!PreferencesUtils.isUserLogin(mContext)) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.img_edit:
                clickImgEdit();
                break;
            case R.id.img_commit:
                editUserNickName();
                break;
            case R.id.mylike:
                Intent intent3 = new Intent(mContext, MyLikeActivity.class);
                startActivity(intent3);
                break;
            case R.id.mysubscribe:
                MySubscribeActivity.start(mContext);
                break;
            case R.id.information:
                Intent intent1 = new Intent(mContext, MyInfoActivity.class);
                startActivity(intent1);
                // Clearing NEW_PUSH_IN hides the Information dot the next time initNormalUi runs,
                // which happens in onResume on return.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(
                        "NEW_PUSH_IN", false).apply();
                break;
            case R.id.setting:
                Intent intent2 = new Intent(mContext, SettingActivity.class);
                // Settings also use code 100, so the page is re-rendered on return whatever the
                // result code.
                startActivityForResult(intent2, 100);
                break;
            case R.id.tucao:
                // The result of joinQQGroup is ignored, so when no app handles the link nothing
                // visible happens.
                joinQQGroup("mji_MLqss5aJ8Ke-Ai9ZEjFigRdn4fF8");
                break;
            case R.id.feedback:
                FeedbackActivity.start(mContext);
                break;

        }
    }

    private void showSelectDialog() {
        // camera and gallery
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("修改头像")
                .setItems(new String[]{"拍照", "从相册选取"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 照相
                                currentSelect = CAREMA;
                                break;
                            case 1:
                                // 选择图库
                                currentSelect = GALLERY;
                                break;

                        }
                        // The permission request follows every item click, so the camera or
                        // gallery is launched only from the grant callback, never directly here.
                        requestPermission();
                    }
                }).create();
        alertDialog.show();
    }

    private void requestPermission() {
        // Camera and external-storage write permissions are both requested under the GALLERY code,
        // even for a gallery pick; the outcome arrives at the method annotated with that code.
        PermissionGen.with(MineFragment.this).addRequestCode(GALLERY).permissions(Manifest
                .permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
    }

    /**
     * Runs when the request is reported as denied; no picker starts and currentSelect keeps the
     * choice.
     */
    @PermissionFail(requestCode = GALLERY)
    public void doFailSomething() {
        alertToast("#CAREMA 权限获取失败,暂时无法更新头像");
    }

    @PermissionSuccess(requestCode = GALLERY)
    public void doSomething() {
        // Dispatches on the source stored by the dialog, since the permission callback carries no
        // choice of its own.
        if (currentSelect == CAREMA) {
            getPictureFromCarema();
        } else if (currentSelect == GALLERY) {
            getPictureFromGallery();
        }
    }

    private void getPictureFromGallery() {
        // ACTION_PICK with an image type lets a gallery app return the picked image's Uri in the
        // result data, handled under REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void getPictureFromCarema() {
        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The millisecond timestamp gives each capture its own file; a value of 123 gives
        // banke123.jpg in the public Pictures directory.
        String imageFileName = "banke" + System.currentTimeMillis() + ".jpg";
        path = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + imageFileName;

        // With EXTRA_OUTPUT the camera writes the image to this file, so onActivityResult rebuilds
        // the Uri from path rather than reading the returned intent.
        takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        startActivityForResult(takePicIntent, REQUEST_CAMERA);
    }

    /**
     * Request codes for the three results of the avatar chain; they must stay distinct from each
     * other and from 100 and 102, which onActivityResult treats as re-render codes.
     */
    public static final int REQUEST_CAMERA = 66;
    public static final int REQUEST_GALLERY = 77;
    public static final int REQUEST_CROP = 88;
    /**
     * Capture target set in getPictureFromCarema and read in onActivityResult; null or empty means
     * no camera shot was started from this instance.
     */
    private String path;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.printLog("onActivityResult  requestCode >> " + requestCode);
        // Codes 100 and 102 re-render the page before the result code is checked, so a cancelled
        // login still refreshes the display.
        if (requestCode == 100 || requestCode == 102) {
            initNormalUi();
        }
        // Only RESULT_OK advances the avatar chain; a cancelled camera, picker or crop stops it
        // without a message.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                case REQUEST_CAMERA:
                    if (!TextUtils.isEmpty(path)) {
                        uri = Uri.fromFile(new File(path));
                        cropPhoto(uri);
                    }
                    break;

                case REQUEST_GALLERY:
                    // Without a Uri in the result data nothing is cropped and the chain ends.
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                        cropPhoto(uri);
                    }
                    break;
                case REQUEST_CROP:
                    // The cropped image is read from uritempFile, not from the returned data.
                    setPicToView();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Crop output location, written by cropPhoto and read by setPicToView, so a crop result is
     * handled only after cropPhoto has run.
     */
    private Uri uritempFile;


    private void cropPhoto(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        //创建一个临时的Uri
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" +
                "jiujiang.jpg");
        // uritempFile points at one fixed file in the storage root, so each crop overwrites the
        // previous one; setPicToView reads it as soon as the crop returns.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        // JPEG output matches the .jpg name; editUserAvatar decodes it and re-encodes it as PNG
        // before upload.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, REQUEST_CROP);
    }

    private void setPicToView() {
        // Null means no crop was started; if the string cannot be parsed as a URI the exception is
        // printed and no upload happens.
        if (uritempFile != null) {
            try {
                // java.net.URI is needed because File takes that type, not an android Uri; the
                // string form keeps the file scheme set in cropPhoto.
                File file = new File(new URI(uritempFile.toString()));
                editUserAvatar(file);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders on every return to the fragment, which also sends a fresh getUserInfo request
        // each time.
        initNormalUi();
    }

    private void initNormalUi() {
        // Discards any unsent nickname edit: the edit box and commit button hide and the plain
        // name shows again.
        mEditNickname.setVisibility(View.GONE);
        mTvNickname.setVisibility(View.VISIBLE);
        mEditNickname.clearFocus();
        mImgCommit.setVisibility(View.GONE);
        boolean isLogin = PreferencesUtils.isUserLogin(mContext);
        // Logged in, the stored name and avatar show at once, and getUserInfo below replaces them
        // with server values if it succeeds.
        if (isLogin) {
            String username = PreferencesUtils.getUserName(mContext);
            String avatarUrl = PreferencesUtils.getUserAvatar(mContext);
            LogUtils.e(TAG, "avatarUrl >> " + avatarUrl);
            mTvNickname.setText(username);
            loadAvatarByUrl(avatarUrl);
            mImgEdit.setVisibility(View.VISIBLE);
            mTip.setVisibility(View.INVISIBLE);
        } else {
            // Logged out, the name becomes a login prompt and the edit icon is hidden, so nickname
            // editing cannot start.
            mTvNickname.setText(R.string.click_login);
            mImgEdit.setVisibility(View.GONE);
            mAvatar.setImageResource(R.drawable.mine_avatar_not_loggedin);
            mTip.setVisibility(View.VISIBLE);
        }
        // NEW_PUSH_IN defaults to false, so the dot shows only after something stores true; the
        // Information click clears it.
        boolean newPushIn = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean
                ("NEW_PUSH_IN", false);
        if (newPushIn) {
            mInfoDot.setVisibility(View.VISIBLE);
        } else {
            mInfoDot.setVisibility(View.GONE);
        }
        // Runs in both states; getUserInfo itself skips the profile request when logged out.
        getUserInfo();
    }

    /**
     * Dot on the Information row, found in rendingBaseUi; initNormalUi dereferences it, so it must
     * be set before the first onResume.
     */
    private View mInfoDot;

    /**
     * Enters edit mode: hides the name and edit icon, and shows the commit button and the edit box
     * prefilled with the displayed name.
     */
    private void clickImgEdit() {
        mTvNickname.setVisibility(View.GONE);
        mImgEdit.setVisibility(View.GONE);
        mImgCommit.setVisibility(View.VISIBLE);
        mEditNickname.setVisibility(View.VISIBLE);
        mEditNickname.setText(getOriginalNickname());
        // The caret goes after the last character; for a displayed Bob the selection is 3.
        mEditNickname.setSelection(getOriginalNickname().length());
        mEditNickname.setFocusable(true);
        mEditNickname.requestFocus();
    }

    private String getOriginalNickname() {
        // The baseline for comparison is the displayed TextView text, trimmed, not the stored
        // preference.
        return mTvNickname.getText().toString().trim();
    }

    private String getNickname() {
        return mEditNickname.getText().toString().trim();
    }

    private void editUserNickName() {
        final String nickname = getNickname();
        // A name that is empty after trimming drops the edit without a request; an unchanged one
        // does too, e.g. typing " Bob " while Bob is shown.
        if (TextUtils.isEmpty(nickname)) {
            initNormalUi();
        } else {
            String targetName = getNickname();
            String originalName = getOriginalNickname();
            if (targetName.equals(originalName)) {
                initNormalUi();
            } else {
                alertDialog("正在修改昵称");
                // The request carries getLoginUserId; only responseCode 0 runs the success path,
                // while any non-null reply shows the server's message.
                Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                        .editUserNickname(nickname, PreferencesUtils.getLoginUserId(getContext()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On error the progress dialog closes but edit mode stays open, so
                                // the user can press commit again.
                                alertToast("#修改昵称发生错误!");
                                e.printStackTrace();
                                dismissDialog();
                            }

                            @Override
                            public void onNext(BaseResponse commonResponse) {
                                dismissDialog();
                                if (commonResponse != null) {
                                    alertToast(commonResponse.responseMsg);
                                    if (commonResponse.responseCode == 0) {
                                        // nickname is the trimmed value captured before the
                                        // request, not the edit box's current text.
                                        editNicknameSuccess(nickname);
                                    }
                                }
                            }
                        });
                addSubscription(subscription);
            }
        }
    }

    /**
     * Leaves edit mode and stores the new name under USER_NAME, the same key getUserInfoSuccess
     * writes, so both paths stay in step.
     */
    private void editNicknameSuccess(String nickname) {
        mEditNickname.setVisibility(View.GONE);
        mTvNickname.setVisibility(View.VISIBLE);
        mImgEdit.setVisibility(View.VISIBLE);
        mImgCommit.setVisibility(View.GONE);
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(
                "USER_NAME", nickname).apply();
        mTvNickname.setText(nickname);
        mEditNickname.clearFocus();
    }

    private void editUserAvatar(File file) {
        // The progress dialog opens first, so each exit below, including the decode failure, must
        // dismiss it.
        alertDialog("正在修改头像...");
        String uid = PreferencesUtils.getLoginUserId(mContext);

        ByteArrayOutputStream bStream = new ByteArrayOutputStream();

        Bitmap bm = BitmapFactory.decodeFile(file.getPath());
        // A missing or undecodable crop result ends here, as a failed upload does.
        if (bm == null) {
            alertToast("#更新头像发生错误!");
            dismissDialog();
            return;
        }

        // PNG is lossless, so the quality argument 100 has no effect; the crop's JPEG is
        // re-encoded losslessly and usually grows.
        bm.compress(Bitmap.CompressFormat.PNG, 100, bStream);

        // Base64 grows the payload by a third: 30,000 PNG bytes become 40,000 characters, plus the
        // line breaks DEFAULT inserts every 76 characters.
        String ResultBit = Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .editUserAvatar(uid, ResultBit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        alertToast("#更新头像发生错误!");
                        e.printStackTrace();
                        dismissDialog();
                    }

                    @Override
                    public void onNext(BaseResponse commonResponse) {
                        dismissDialog();
                        if (commonResponse != null) {
                            alertToast(commonResponse.responseMsg);
                            // Any non-null reply triggers getUserInfo whatever its code, so the
                            // shown avatar follows the server's picLink rather than the local
                            // file.
                            getUserInfo();
                        }
                    }
                });
        addSubscription(subscription);


    }

    public void getUserInfo() {

        // The profile request runs only when logged in, but the counts request below runs in both
        // states with this same userId.
        String userId = PreferencesUtils.getUserId(mContext);
        if (PreferencesUtils.isUserLogin(mContext)) {
            Subscription loginSubscription = RetrofitHelper.getRetrofitHttpClientInstance()
                    .getUserInfo(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<LoginResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(LoginResponse response) {
                            // Only responseCode 0 updates the profile; errors are just printed,
                            // leaving the values shown by initNormalUi.
                            if (response != null && response.responseCode == 0) {
                                getUserInfoSuccess(response);
                            }
                        }
                    });
            addSubscription(loginSubscription);
        }


        Subscription subscription2 = RetrofitHelper.getRetrofitHttpClientInstance()
                .getCountOfLikeAndSub(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CountRsp>() {
                    @Override
                    public void onCompleted() {
                    }

                    // Count errors are dropped, so both labels keep their previous text.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CountRsp rsp) {
                        if (rsp != null) {
                            // likeNum fills the like count and focusNum the subscription count,
                            // each as decimal text.
                            mTvLikeNum.setText(String.valueOf(rsp.likeNum) );
                            mTvSubscribeNum.setText(String.valueOf(rsp.focusNum) );
                        }
                    }
                });

        addSubscription(subscription2);
    }

    private void getUserSetting() {
        // Called once from init, not on resume, so the stored settings are refreshed only when the
        // view is created.
        String userId = PreferencesUtils.getUserId(mContext);
        Subscription loginSubscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .getUserConfig(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserConfigResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(UserConfigResponse response) {
                        if (response != null) {
                            LogUtils.e(TAG, response.toString());
                            // Each server flag becomes true only when it equals 1; 0, 2 or any
                            // other value stores false. A failed request writes nothing, keeping
                            // earlier settings.
                            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                    .putBoolean("SETTING_PUSH", response.needPush == 1)
                                    .putBoolean("SETTING_MUTE_PLAY", response.muteplay == 1)
                                    .putBoolean("SETTING_WIFI_AUTO_PLAY", response.autoplay ==
                                            1)
                                    .putBoolean("SETTING_MOBILE_NOTICE", response.networkRemind ==
                                            1)
                                    .apply();
                        }
                    }
                });
        addSubscription(loginSubscription);
    }

    private void getUserInfoSuccess(LoginResponse loginResponse) {
        LogUtils.e(TAG, loginResponse.toString());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        // All three keys go through one editor and one apply, so they are stored together.
        editor.putString("USER_NAME", loginResponse.nickName);
        editor.putString("USER_AVATAR", loginResponse.picLink);
        editor.putString("USER_ID", loginResponse.id);
        editor.apply();
        // The screen is updated directly as well, since initNormalUi already rendered the older
        // stored values.
        mTvNickname.setText(loginResponse.nickName);
        LogUtils.e(TAG, "loginSuccess >> picLink " + loginResponse.picLink);
        loadAvatarByUrl(loginResponse.picLink);
    }


    private void loadAvatarByUrl(String url) {
        // Glide caches original and transformed images on disk, shows the logged-out drawable
        // until loading ends and crops the result to a circle.
        Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable
                .mine_avatar_not_loggedin).bitmapTransform(new CropCircleTransformation(mContext)).into
                (mAvatar);
    }

    /****************
     * 发起手Q客户端申请加群流程
     *
     * @param key 群的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + key));
        // startActivity throws when no installed app handles this scheme; the catch turns that
        // into a false return instead of a crash.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
