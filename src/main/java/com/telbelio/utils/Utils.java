package com.telbelio.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class Utils {

    /**
     * True when the active network is Wi-Fi and connected.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 已安装的版本号，取不到时为 0
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 已安装的版本名，取不到时为 ""
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Compares dotted version names part by part as numbers ("1.10" is newer than "1.9"):
     * below 0 when a is older than b, 0 when they are the same version, above 0 when newer.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * The push device id BaseApplication stores once registration succeeds; "" before that.
     */
    public static String getAliDeviceId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ALI_DEVICE_ID", "");
    }

    public static String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 手机号：以 1 开头的 11 位数字
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Blocking: must run off the main thread. Returns the picture from Glide's cache, downloading
     * it first if needed, or null when it cannot be had.
     */
    public static File getPicWithGlide(Context context, String url) {
        try {
            return Glide.with(context)
                    .load(url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking, like getPicWithGlide. The local path of the picture, or null.
     */
    public static String getPicPathWithGlide(Context context, String url) {
        File file = getPicWithGlide(context, url);
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * Blocking, like getPicWithGlide. Only fills Glide's cache.
     */
    public static void downLoadPicWithGlide(Context context, String url) {
        getPicWithGlide(context, url);
    }
}
