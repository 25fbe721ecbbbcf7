/*
 * Runs UpdateAppService through Robolectric's service controller with and without a DOWNLAOD_URL
 * extra, and with external storage mounted or removed. The download test waits until the service
 * stops itself. It then compares the saved APK byte for byte with the local source file and checks
 * the install intent. The other test expects neither a file nor a started activity.
 */
package com.telbelio.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.telbelio.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppServiceTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    private static UpdateAppService startService(Intent intent) {
        // Creates the service and delivers one start command with flags 0 and start id 1, then
        // returns the instance for shadow checks.
        return Robolectric.buildService(UpdateAppService.class, intent).create().startCommand(0, 1).get();
    }

    /** The APK named by DOWNLAOD_URL is saved on external storage and handed to the installer. */
    @Test
    public void downloadsApkAndStartsInstall() throws Exception {
        // Set before the service starts, so storage counts as mounted when the download begins.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The fixed place under external storage where the download is expected to land.
        final File apk = new File(Environment.getExternalStorageDirectory(), "com.djlbanke/apk/banke.apk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateAppService.class);
        intent.putExtra(UpdateAppService.DOWNLAOD_URL, TestHost.backend().baseUrl() + "/files/app.apk");
        UpdateAppService service = startService(intent);

        // The service stopping itself is the signal that the download finished.
        TestHost.await(() -> shadowOf(service).isStoppedBySelf());
        // The expected bytes come from a path relative to the working directory, so the test must
        // run from the project root.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/app.apk")), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is given a file URI of the saved APK together with the APK MIME type.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** No address, or no external storage, downloads and installs nothing. */
    @Test
    public void noUrlOrNoStorageDoesNothing() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // First case: storage is mounted but no URL is given.
        startService(new Intent(RuntimeEnvironment.getApplication(), UpdateAppService.class));
        // Second case: a URL is given but storage is removed; the checks below cover both starts
        // together.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateAppService.class);
        intent.putExtra(UpdateAppService.DOWNLAOD_URL, TestHost.backend().baseUrl() + "/files/app.apk");
        startService(intent);
        TestHost.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No file at the target path shows that neither start saved anything.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.djlbanke/apk/banke.apk").exists());
    }
}
