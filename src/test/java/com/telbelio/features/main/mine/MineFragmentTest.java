package com.telbelio.features.main.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.features.auth.login.LoginActivity;
import com.telbelio.features.feedback.FeedbackActivity;
import com.telbelio.features.main.MainActivity;
import com.telbelio.features.setting.SettingActivity;
import com.telbelio.features.user.myinfo.MyInfoActivity;
import com.telbelio.features.user.mylike.MyLikeActivity;
import com.telbelio.features.user.mysubscribe.MySubscribeActivity;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.http.RetrofitHttpClient;
import com.telbelio.response.LoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private MainActivity main;
    private MineFragment mine;

    @Before
    public void setUp() {
        TestHost.backend();
    }

    private static RetrofitHttpClient api() {
        return RetrofitHelper.getRetrofitHttpClientInstance();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A fresh install's temporary user, stored as SelectSubjectActivity does. */
    private static String freshInstall() {
        String id = api().createTempUser("").toBlocking().first().id;
        prefs().edit().putString("TEMP_USER_ID", id).commit();
        return id;
    }

    /** Registers the temporary user by phone and logs in as LoginActivity stores it. */
    private static LoginResponse loggedIn() {
        String temp = freshInstall();
        String mobile = "13" + (100000000 + new Random().nextInt(900000000));
        api().getVerifyCode(mobile, "register_mobile").toBlocking().first();
        String code = TestHost.backend().lastAuthCode(mobile, "register_mobile");
        assertEquals(0, api().register(mobile, code, "pw1234", "pw1234", "", temp).toBlocking().first().responseCode);
        LoginResponse user = api().doPhoneLogin(mobile, "pw1234", "kuaidian", "", "android", "15").toBlocking().first();
        prefs().edit().putBoolean("USER_IS_LOGIN", true).putString("USER_NAME", user.nickName)
                .putString("USER_AVATAR", user.picLink).putString("USER_ID", user.id).commit();
        return user;
    }

    private void openMineTab() {
        main = TestHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_mine).performClick();
        TestHost.settle();
        mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("MineFragment");
        assertTrue(mine.isVisible());
    }

    private <T extends View> T view(int id) {
        return (T) mine.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loggedOutShowsLoginPromptAndLogsInThroughLogin() {
        String temp = freshInstall();
        api().updateUserConfig(temp, 1, null, 1, 0).toBlocking().first();
        openMineTab();

        assertEquals("点击登录", text(R.id.tv_nickname));
        assertEquals(View.VISIBLE, view(R.id.tv_tip).getVisibility());
        assertEquals(View.GONE, view(R.id.img_edit).getVisibility());
        TestHost.await(() -> prefs().contains("SETTING_PUSH"));
        assertTrue(prefs().getBoolean("SETTING_PUSH", false));
        assertTrue(prefs().getBoolean("SETTING_MUTE_PLAY", false));
        assertFalse(prefs().getBoolean("SETTING_WIFI_AUTO_PLAY", true));
        assertFalse(prefs().getBoolean("SETTING_MOBILE_NOTICE", true));

        view(R.id.iv_avatar).performClick();
        TestHost.nextStarted(LoginActivity.class);
        view(R.id.tv_nickname).performClick();
        Intent open = TestHost.nextStarted(LoginActivity.class);
        LoginActivity login = TestHost.start(LoginActivity.class, open);
        login.findViewById(R.id.qq_login).performClick();
        TestHost.await(login::isFinishing);
        shadowOf(main).receiveResult(open, shadowOf(login).getResultCode(), null);
        TestHost.await(() -> prefs().getString("USER_NAME", "").equals(text(R.id.tv_nickname)));
        assertEquals(View.VISIBLE, view(R.id.img_edit).getVisibility());
    }

    @Test
    public void loggedInShowsProfileCountsDotAndOpensEntries() {
        LoginResponse user = loggedIn();
        api().editUserNickname("小明", user.id).toBlocking().first();
        api().likeMaterial(user.id, "10101", "101", 1).toBlocking().first();
        api().focusSubject(user.id, "101", 1).toBlocking().first();
        api().focusSubject(user.id, "102", 1).toBlocking().first();
        prefs().edit().putBoolean("NEW_PUSH_IN", true).commit();
        openMineTab();

        TestHost.await(() -> "小明".equals(text(R.id.tv_nickname)) && "2".equals(text(R.id.tv_subscribe_num)));
        assertEquals("小明", prefs().getString("USER_NAME", null));
        assertEquals("1", text(R.id.tv_like_num));
        assertEquals(View.VISIBLE, view(R.id.img_edit).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.tv_tip).getVisibility());
        View dot = view(R.id.information).findViewById(R.id.dot);
        assertEquals(View.VISIBLE, dot.getVisibility());

        view(R.id.mylike).performClick();
        TestHost.nextStarted(MyLikeActivity.class);
        view(R.id.mysubscribe).performClick();
        TestHost.nextStarted(MySubscribeActivity.class);
        view(R.id.feedback).performClick();
        TestHost.nextStarted(FeedbackActivity.class);
        view(R.id.setting).performClick();
        TestHost.nextStarted(SettingActivity.class);
        view(R.id.information).performClick();
        TestHost.nextStarted(MyInfoActivity.class);
        assertFalse(prefs().getBoolean("NEW_PUSH_IN", true));
        mine.onResume();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void nicknameEditRevertsWhenEmptyOrUnchangedAndSavesANewOne() {
        LoginResponse user = loggedIn();
        openMineTab();
        EditText edit = view(R.id.edit_nickname);
        String name = user.nickName;

        view(R.id.img_edit).performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(name, edit.getText().toString());
        view(R.id.img_commit).performClick();
        assertEquals(View.GONE, edit.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        view(R.id.img_edit).performClick();
        edit.setText("  ");
        view(R.id.img_commit).performClick();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(name, text(R.id.tv_nickname));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(name, api().getUserInfo(user.id).toBlocking().first().nickName);

        view(R.id.img_edit).performClick();
        edit.setText("新名字");
        view(R.id.img_commit).performClick();
        TestHost.await(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新名字", text(R.id.tv_nickname));
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals("新名字", prefs().getString("USER_NAME", null));
        assertEquals("新名字", api().getUserInfo(user.id).toBlocking().first().nickName);
    }

    /** Picks the dialog item, then the permissions are asked (granted here unless denied). */
    private void chooseAvatarSource(int item) {
        view(R.id.iv_avatar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        TestHost.settle();
    }

    private static File picture(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The system answers the crop with the 300x300 file it wrote; the upload follows. */
    private void answerCrop(Intent crop, LoginResponse user) throws Exception {
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(300, crop.getIntExtra("outputX", 0));
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new java.net.URI(out.toString()).getPath());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        TestHost.await(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast())
                && !user.picLink.equals(prefs().getString("USER_AVATAR", user.picLink)));
        String picLink = api().getUserInfo(user.id).toBlocking().first().picLink;
        assertTrue(picLink.contains("/upload/avatar/" + user.id + "-"));
        assertEquals(picLink, prefs().getString("USER_AVATAR", null));
    }

    @Test
    public void avatarFromCameraOrGalleryIsCroppedAndUploaded() throws Exception {
        LoginResponse user = loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The system's media scanner, asked about a file:// output by an app targeting 23.
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
        openMineTab();

        chooseAvatarSource(0);
        Intent camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(shot.getPath());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = next();
        assertEquals(shot, crop.getData());
        answerCrop(crop, user);

        String first = prefs().getString("USER_AVATAR", null);
        chooseAvatarSource(1);
        Intent gallery = next();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Uri picked = Uri.fromFile(picture(RuntimeEnvironment.getApplication().getCacheDir() + "/picked.jpg"));
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop = next();
        assertEquals(picked, crop.getData());
        user.picLink = first;
        answerCrop(crop, user);
        assertNotEquals(first, prefs().getString("USER_AVATAR", null));
    }

    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void deniedPermissionsShowTheToastAndStartNothing() {
        loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMineTab();

        chooseAvatarSource(0);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("#CAREMA 权限获取失败,暂时无法更新头像", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }
}
