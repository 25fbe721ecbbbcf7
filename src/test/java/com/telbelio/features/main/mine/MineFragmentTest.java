/*
 * Robolectric tests of MainActivity's mine tab against TestHost's stub backend: login prompt,
 * profile counts and unread dot, nickname editing, and an avatar change through permissions,
 * camera or gallery, crop and upload. Each test first sets backend state with blocking RxJava
 * api() calls, then opens the tab through openMineTab. Checks go through views, SharedPreferences
 * from prefs(), ShadowToast, and Intents popped from the shadow application. Activity results are
 * fed back with receiveResult on the main activity's shadow. The nested MediaScanner provider
 * answers a call for a path with a file Uri of that path.
 */
package com.telbelio.features.main.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.telbelio.response.LoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.telbelio.TestHost.api;
import static com.telbelio.TestHost.freshInstall;
import static com.telbelio.TestHost.loggedIn;
import static com.telbelio.TestHost.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private MainActivity main;
    private MineFragment mine;

    @Before
    public void setUp() {
        // Runs for its effect before each test; its result is not kept.
        TestHost.backend();
    }

    private void openMineTab() {
        main = TestHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_mine).performClick();
        // Lets the tab switch finish so the fragment can be found by its tag.
        TestHost.settle();
        mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("MineFragment");
        assertTrue(mine.isVisible());
    }

    private <T extends View> T view(int id) {
        // Unchecked cast; a wrong T throws ClassCastException where the result is used.
        return (T) mine.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static Intent next() {
        // Pops the next started Intent, or gives null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loggedOutShowsLoginPromptAndLogsInThroughLogin() {
        String temp = freshInstall();
        // Stores a config for the new id on the backend; the asserts below expect the tab to copy
        // it into prefs.
        api().updateUserConfig(temp, 1, null, 1, 0).toBlocking().first();
        openMineTab();

        assertEquals("点击登录", text(R.id.tv_nickname));
        assertEquals(View.VISIBLE, view(R.id.tv_tip).getVisibility());
        assertEquals(View.GONE, view(R.id.img_edit).getVisibility());
        TestHost.await(() -> prefs().contains("SETTING_PUSH"));
        // Each default is the opposite of the expected value, so a missing key fails the assert.
        assertTrue(prefs().getBoolean("SETTING_PUSH", false));
        assertTrue(prefs().getBoolean("SETTING_MUTE_PLAY", false));
        assertFalse(prefs().getBoolean("SETTING_WIFI_AUTO_PLAY", true));
        assertFalse(prefs().getBoolean("SETTING_MOBILE_NOTICE", true));

        // While logged out, the avatar also opens login; this Intent is discarded.
        view(R.id.iv_avatar).performClick();
        TestHost.nextStarted(LoginActivity.class);
        view(R.id.tv_nickname).performClick();
        Intent open = TestHost.nextStarted(LoginActivity.class);
        // Runs the login screen from the very Intent the tab sent, so its result can go back under
        // that Intent.
        LoginActivity login = TestHost.start(LoginActivity.class, open);
        login.findViewById(R.id.qq_login).performClick();
        TestHost.await(login::isFinishing);
        // Passes login's result code back to main as the answer to the open Intent.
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
        // commit writes at once, so the flag is set before the tab reads it.
        prefs().edit().putBoolean("NEW_PUSH_IN", true).commit();
        openMineTab();

        TestHost.await(() -> "小明".equals(text(R.id.tv_nickname)) && "2".equals(text(R.id.tv_subscribe_num)));
        assertEquals("小明", prefs().getString("USER_NAME", null));
        assertEquals("1", text(R.id.tv_like_num));
        assertEquals(View.VISIBLE, view(R.id.img_edit).getVisibility());
        // INVISIBLE, not GONE, when logged in.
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
        // Opening information clears the flag.
        assertFalse(prefs().getBoolean("NEW_PUSH_IN", true));
        // onResume is called directly so the tab reads the cleared flag again.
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
        // Committing the unchanged name only closes the editor.
        view(R.id.img_commit).performClick();
        assertEquals(View.GONE, edit.getVisibility());
        view(R.id.img_edit).performClick();
        edit.setText("  ");
        view(R.id.img_commit).performClick();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(name, text(R.id.tv_nickname));
        // Settles first so any toast from the whitespace commit would already show.
        TestHost.settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        view(R.id.img_edit).performClick();
        edit.setText("新名字");
        view(R.id.img_commit).performClick();
        TestHost.await(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新名字", text(R.id.tv_nickname));
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals("新名字", prefs().getString("USER_NAME", null));
        // The backend confirms the new name, not only the view and prefs.
        assertEquals("新名字", api().getUserInfo(user.id).toBlocking().first().nickName);
    }

    /** Picks the dialog item; the permissions are asked then. */
    private void chooseAvatarSource(int item) {
        view(R.id.iv_avatar).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        TestHost.settle();
    }

    /**
     * Writes a 20x20 JPEG at the path, creating parent folders and overwriting any file there, and
     * returns its file Uri.
     */
    private static Uri picture(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The picture comes back, the system crop writes its 300x300 file, and the upload follows. */
    private void answer(Intent source, Uri picture, Intent data, String userId) throws Exception {
        // data is null for the camera, which writes to its EXTRA_OUTPUT instead.
        shadowOf(main).receiveResult(source, Activity.RESULT_OK, data);
        Intent crop = next();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        // Creates the crop's output file at the path in its output Uri, standing for what the crop
        // screen would write.
        picture(new java.net.URI(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString()).getPath());
        String before = prefs().getString("USER_AVATAR", "");
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        // The wait ends when the avatar link in prefs changes, which happens after the upload.
        TestHost.await(() -> !before.equals(prefs().getString("USER_AVATAR", "")));
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
        String picLink = api().getUserInfo(userId).toBlocking().first().picLink;
        // The stored link holds the user id under the avatar upload path.
        assertTrue(picLink.contains("/upload/avatar/" + userId + "-"));
        assertEquals(picLink, prefs().getString("USER_AVATAR", null));
    }

    @Test
    public void avatarBehindPermissionsFromCameraOrGalleryIsCroppedAndUploaded() throws Exception {
        String userId = loggedIn().id;
        openMineTab();
        // Item 0 is the camera and item 1 the gallery, as the Intent actions checked below show.
        chooseAvatarSource(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Robolectric records the permission request as a started Intent; popping it here keeps
        // later next() calls in step.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        // One denial for each of the two permissions asked.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("#CAREMA 权限获取失败,暂时无法更新头像", ShadowToast.getTextOfLatestToast());
        // A denial starts no camera.
        assertNull(next());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The system's media scanner, asked about a file:// output by an app targeting 23.
        Robolectric.buildContentProvider(MediaScanner.class).create("media");
        chooseAvatarSource(0);
        Intent camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's output path gets a picture, as the camera would write.
        Uri shot = picture(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        answer(camera, shot, null, userId);

        chooseAvatarSource(1);
        Intent gallery = next();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = picture(RuntimeEnvironment.getApplication().getCacheDir() + "/picked.jpg");
        answer(gallery, picked, new Intent().setData(picked), userId);

        // A crop that comes back OK without its file ends with the error, the dialog closed. A
        // missing file decodes to no bitmap, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        chooseAvatarSource(1);
        // The gallery answers with the picked picture, and the crop Intent follows.
        shadowOf(main).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = next();
        // The delete must succeed, which proves the crop output existed before.
        assertTrue(new File(new java.net.URI(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString())).delete());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        TestHost.settle();
        assertEquals("#更新头像发生错误!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /**
     * Registered under the "media" authority; call ignores the method and answers with a file Uri
     * of the arg path under EXTRA_STREAM, while the other operations return null or 0.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }

        @Override public String getType(Uri uri) { return null; }

        @Override public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
