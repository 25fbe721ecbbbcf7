/*
 * Stand-in for the device's launcher: starts the app under Robolectric, its host here.
 * Run by the README's start command (not by its test command). It starts the backend replacement
 * unless the setting telbelio.backend names one, finds the launcher activity from the manifest's
 * MAIN/LAUNCHER intent, starts it in the manifest's application, runs the main looper through the
 * splash countdown, starting each activity the app asks for. With start.push (a push's extraMap
 * JSON) it then sends that notification push, as the push service would, taps the notification
 * the app posts and runs on. Last it prints the showing activity with its visible texts and saves
 * a PNG of its screen as target/app-start.png.
 */
package stubs.host;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (System.getProperty("telbelio.backend", "").isEmpty()) {
            System.setProperty("telbelio.backend", BackendServer.start(0).baseUrl());
        }
        System.out.println("backend: " + System.getProperty("telbelio.backend"));
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        launch.setClassName(app, name);
        Activity showing = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().get();
        showing = run(app, showing);
        String push = System.getProperty("start.push", "");
        if (!push.isEmpty()) {
            app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                    .putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_NOTIFICATION)
                    .putExtra(MessageReceiver.EXTRA_TITLE, "push")
                    .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, push));
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(
                    Context.NOTIFICATION_SERVICE)).getAllNotifications();
            Notification notification = posted.get(posted.size() - 1);
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            notification.contentIntent.send();
            showing = run(app, showing);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        View root = showing.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("showing: " + showing.getClass().getName());
        System.out.println("texts: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/app-start.png");
    }

    /** Runs the main looper for start.seconds, starting each activity the app asks for. */
    private static Activity run(Application app, Activity showing) throws Exception {
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 6) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                showing = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            Thread.sleep(50);
        }
        return showing;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
