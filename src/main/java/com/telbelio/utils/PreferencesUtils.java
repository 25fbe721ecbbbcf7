package com.telbelio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the user keys the screens write to the default SharedPreferences.
 */
public class PreferencesUtils {
    private static final String USER_IS_LOGIN = "USER_IS_LOGIN";
    private static final String USER_ID = "USER_ID";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_AVATAR = "USER_AVATAR";
    private static final String TEMP_USER_ID = "TEMP_USER_ID";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The logged-in user's id, or the temporary user's id when nobody is logged in. Empty when
     * neither has been stored yet.
     */
    public static String getUserId(Context context) {
        if (isUserLogin(context)) {
            return getLoginUserId(context);
        }
        return getTempUserId(context);
    }

    public static String getTempUserId(Context context) {
        return getPreferences(context).getString(TEMP_USER_ID, "");
    }

    public static String getLoginUserId(Context context) {
        return getPreferences(context).getString(USER_ID, "");
    }

    public static boolean isUserLogin(Context context) {
        return getPreferences(context).getBoolean(USER_IS_LOGIN, false);
    }

    public static String getUserName(Context context) {
        return getPreferences(context).getString(USER_NAME, "");
    }

    public static String getUserAvatar(Context context) {
        return getPreferences(context).getString(USER_AVATAR, "");
    }
}
