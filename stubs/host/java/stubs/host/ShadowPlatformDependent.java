/*
 * Part of the host's stand-in: on a device, RxJava reads the Android API level from
 * android.os.Build$VERSION through the system class loader. Under Robolectric that class loader
 * holds an uninstrumented android-all whose Build cannot initialise, so this shadow answers with
 * the sandbox's own API level.
 */
package stubs.host;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
