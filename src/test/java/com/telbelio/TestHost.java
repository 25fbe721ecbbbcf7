package com.telbelio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.http.RetrofitHttpClient;
import com.telbelio.response.LoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend replacement, started once on a free port with the app's
 * setting pointed at it, and the host's part of starting the activities the app asks for.
 */
public final class TestHost {

    private static BackendServer server;

    private TestHost() {
    }

    public static synchronized BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("telbelio.backend", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; requests answer on io threads. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 30 s");
    }

    /** A declared field of cls, made accessible, for state that the app keeps to itself. */
    public static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper for a while, for work that should not happen. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent of the activity the app asked for last, which must be of the given class. */
    public static Intent nextStarted(Class<? extends Activity> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts and shows the activity the app asked for last, as the host would. */
    public static <T extends Activity> T startNext(Class<T> cls) {
        return Robolectric.buildActivity(cls, nextStarted(cls)).setup().get();
    }

    /** Starts and shows an activity with the given intent, as the host would. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The app's own client of the backend. */
    public static RetrofitHttpClient api() {
        return RetrofitHelper.getRetrofitHttpClientInstance();
    }

    /** The default SharedPreferences the app keeps its state in. */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A fresh install's temporary user, made and stored as SelectSubjectActivity does; answers its id. */
    public static String freshInstall() {
        backend();
        String id = api().createTempUser("test").toBlocking().first().id;
        assertNotNull(id);
        prefs().edit().putString("TEMP_USER_ID", id).commit();
        return id;
    }

    /** Logs a fresh install's temporary user in by QQ, stored as LoginActivity stores it. */
    public static LoginResponse loggedIn() {
        LoginResponse user = api().otherLogin("qq" + new Random().nextLong(), "QQ用户", "", freshInstall(), "qq",
                "", "android", "15").toBlocking().first();
        prefs().edit().putBoolean("USER_IS_LOGIN", true).putString("USER_NAME", user.nickName)
                .putString("USER_AVATAR", user.picLink).putString("USER_ID", user.id).commit();
        return user;
    }

    public static String newMobile() {
        return "17" + (100000000 + new Random().nextInt(900000000));
    }

    /** A new mobile registered on the server with the password (not stored); answers {mobile, user id}. */
    public static String[] registered(String password) {
        String temp = api().createTempUser("").toBlocking().first().id;
        String mobile = newMobile();
        api().getVerifyCode(mobile, "register_mobile").toBlocking().first();
        String code = backend().lastAuthCode(mobile, "register_mobile");
        assertEquals(0, api().register(mobile, code, password, password, "", temp).toBlocking().first().responseCode);
        return new String[]{mobile, temp};
    }

    /** Counts the ACTION_USER_INIT broadcasts from now on. */
    public static AtomicInteger userInits() {
        AtomicInteger inits = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inits.incrementAndGet();
            }
        }, new IntentFilter(BroadcastAction.ACTION_USER_INIT));
        return inits;
    }

    /** The backend's raw answer to a GET of the path. */
    public static String get(String path) throws IOException {
        try (InputStream in = new URL(backend().baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The list's row at the position, once it is scrolled to and laid out. */
    public static View row(final RecyclerView list, final int position) {
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the TextView with the id under the parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Points the app at a proxy of the backend that answers the requests whose path ends with pathEnd with the
     * body (an HTTP 500 where it is null) and forwards the rest; closing it points the app back at the backend.
     */
    public static Closeable answering(final String pathEnd, final String body) throws IOException {
        final String backend = backend().baseUrl();
        final HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.createContext("/", ex -> {
            byte[] bytes = body == null ? null : body.getBytes("UTF-8");
            int code = body == null ? 500 : 200;
            if (!ex.getRequestURI().getPath().endsWith(pathEnd)) {
                HttpURLConnection c = (HttpURLConnection) new URL(backend + ex.getRequestURI()).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                if ("POST".equals(ex.getRequestMethod())) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(ex.getRequestBody().readAllBytes());
                }
                code = c.getResponseCode();
                bytes = code < 400 ? c.getInputStream().readAllBytes() : null;
            }
            ex.sendResponseHeaders(code, bytes == null || bytes.length == 0 ? -1 : bytes.length);
            if (bytes != null && bytes.length > 0) {
                ex.getResponseBody().write(bytes);
            }
            ex.close();
        });
        proxy.start();
        System.setProperty("telbelio.backend", "http://127.0.0.1:" + proxy.getAddress().getPort());
        return () -> {
            System.setProperty("telbelio.backend", backend);
            proxy.stop(0);
        };
    }
}
