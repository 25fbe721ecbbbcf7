package com.telbelio.features.main;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.service.UpdateAppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import stubs.backend.BackendServer;

import static com.telbelio.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestHost.backend();
        app = RuntimeEnvironment.getApplication();
        TestHost.freshInstall();
    }

    private MainActivity startMain() {
        return TestHost.start(MainActivity.class, new Intent().putExtra(MainActivity.PUSH_OPEN, false));
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static RecyclerView list(MainActivity main, int tagIndex) {
        String tag = tagIndex == 0 ? "IndexFragment" : "SubscribeFragment";
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.recyclerView);
    }

    private static int first(RecyclerView rv) {
        return ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    public void tabsSwitchReselectScrollsToTopAndBackTwiceExits() {
        final MainActivity main = startMain();
        final RecyclerView index = list(main, 0);
        TestHost.await(() -> index.getAdapter().getItemCount() > 4);
        View recommend = main.findViewById(R.id.tab_recommend);
        View subscribe = main.findViewById(R.id.tab_subscribe);
        View mine = main.findViewById(R.id.tab_mine);
        assertTrue(recommend.isSelected());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("IndexFragment").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SubscribeFragment").isHidden());

        subscribe.performClick();
        TestHost.settle();
        assertTrue(subscribe.isSelected());
        assertFalse(recommend.isSelected());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("SubscribeFragment").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("IndexFragment").isHidden());

        mine.performClick();
        TestHost.settle();
        assertTrue(mine.isSelected());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("MineFragment").isHidden());

        recommend.performClick();
        TestHost.settle();
        assertTrue(recommend.isSelected());
        index.scrollToPosition(index.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(first(index) > 0);
        recommend.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, first(index));

        main.onBackPressed();
        assertEquals(main.getString(R.string.click_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateDialogOnWifiOptionalOnceForcedExits() {
        wifi(true);
        try {
            backend.setAppVersion(9, 0);
            MainActivity main = startMain();
            TestHost.await(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shadowOf(dialog).isCancelable());
            assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            assertEquals(9, prefs().getInt("APP_UPDATE_VERSION_CODE", 0));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(UpdateAppService.class.getName(), service.getComponent().getClassName());
            assertEquals(backend.baseUrl() + "/files/app.apk", service.getStringExtra(UpdateAppService.DOWNLAOD_URL));
            main.finish();

            // offered once: the stored version gives no second prompt
            ShadowDialog.reset();
            startMain();
            TestHost.settle();
            assertNull(ShadowDialog.getLatestDialog());

            // forced: not cancellable, 退出 closes
            backend.setAppVersion(10, 1);
            main = startMain();
            TestHost.await(() -> ShadowDialog.getLatestDialog() != null);
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.isFinishing());
            assertEquals(9, prefs().getInt("APP_UPDATE_VERSION_CODE", 0));
        } finally {
            backend.setAppVersion(1, 0);
        }
    }

    @Test
    public void noUpdateDialogOffWifiOrWhenInstalledIsNewer() {
        try {
            backend.setAppVersion(9, 1);
            startMain();
            TestHost.settle();
            assertNull(ShadowDialog.getLatestDialog());

            wifi(true);
            backend.setAppVersion(4, 1);
            startMain();
            TestHost.settle();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            backend.setAppVersion(1, 0);
        }
    }

    @Test
    public void splashRecordsStoredAndPicturesFetchedOrCleared() throws Exception {
        // Glide, its disk cache and its app-wide request manager are process singletons: drop them
        // so this test's Glide caches under this test's dir.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        TestHost.field(DiskLruCacheWrapper.class, "wrapper").set(null, null);
        TestHost.field(RequestManagerRetriever.class, "applicationManager").set(RequestManagerRetriever.get(), null);
        final MainActivity main = startMain();
        TestHost.await(() -> prefs().getString("SPLASH_BUFFER", "").contains("/files/splash.png"));
        final byte[] splash = Files.readAllBytes(Paths.get("stubs/backend/files/splash.png"));
        // An earlier test's io thread may still make the new Glide first, with that test's cache
        // dir, so the dir is the one Glide's disk cache has.
        TestHost.await(() -> {
            Object wrapper = TestHost.field(DiskLruCacheWrapper.class, "wrapper").get(null);
            File[] files = wrapper == null ? null
                    : ((File) TestHost.field(DiskLruCacheWrapper.class, "directory").get(wrapper)).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (Arrays.equals(splash, Files.readAllBytes(f.toPath()))) {
                        return true;
                    }
                }
            }
            return false;
        });

        main._parseJson("{\"responseCode\":0,\"records\":[]}");
        assertEquals("", prefs().getString("SPLASH_BUFFER", null));
    }
}
