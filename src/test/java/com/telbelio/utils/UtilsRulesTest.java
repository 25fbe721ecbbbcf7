/*
 * Checks three static helpers against fixed inputs under Robolectric: which user id
 * PreferencesUtils gives from the default shared preferences, how DateUtils turns server date
 * strings into stamps and relative texts, and which strings Utils.isPhoneNumber accepts.
 */
package com.telbelio.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the app rests on: whose id requests carry, server dates, mobile numbers. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requestsCarryTheLoggedInIdElseTheTemporaryOne() {
        // With no id stored, an empty string comes back.
        assertEquals("", PreferencesUtils.getUserId(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("TEMP_USER_ID", "10001").putString("USER_ID", "10002").apply();
        // Both ids are stored but USER_IS_LOGIN is unset, so the temporary id 10001 is given.
        assertEquals("10001", PreferencesUtils.getUserId(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("USER_IS_LOGIN", true).apply();
        // Once logged in, the stored USER_ID 10002 wins, while getTempUserId still gives 10001.
        assertEquals("10002", PreferencesUtils.getUserId(context));
        assertEquals("10001", PreferencesUtils.getTempUserId(context));
    }

    @Test
    public void serverDatesGiveStampsAndRelativeTexts() throws Exception {
        // The expected stamps are built with the same pattern the server dates use, in the China
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        assertEquals(format.parse("2017-03-05 10:00:00").getTime(), DateUtils.dateToStamp("2017-03-05 10:00:00"));
        // Empty, null and unparsable texts all give 0 rather than throwing.
        assertEquals(0, DateUtils.dateToStamp(""));
        assertEquals(0, DateUtils.dateToStamp(null));
        assertEquals(0, DateUtils.dateToStamp("昨天"));

        long now = System.currentTimeMillis();
        // Each offset has one extra second, so the difference lies just past a whole unit: 5
        // minutes and 1 second read as 5分钟前.
        assertEquals("5分钟前", DateUtils.getDiffOfCurrentData(format.format(new Date(now - 5 * 60000L - 1000))));
        assertEquals("3小时前", DateUtils.getDiffOfCurrentData(format.format(new Date(now - 3 * 3600000L - 1000))));
        assertEquals("2天前", DateUtils.getDiffOfCurrentData(format.format(new Date(now - 2 * 86400000L - 1000))));
        // A date this old is shown as its date part alone, and unparsable text such as 昨天 comes
        // back unchanged.
        assertEquals("2017-03-05", DateUtils.getDiffOfCurrentData("2017-03-05 10:00:00"));
        assertEquals("昨天", DateUtils.getDiffOfCurrentData("昨天"));
        // 65 seconds is 1 minute and 5 seconds, written with two digits each as 01:05.
        assertEquals("01:05", DateUtils.second2Time(65));
    }

    @Test
    public void onlyElevenDigitMobilesStartingWithOneAreNumbers() {
        assertTrue(Utils.isPhoneNumber("13800138000"));
        // Ten digits, a leading 2, a letter and the empty string are each rejected; only eleven
        // digits starting with 1 pass.
        assertFalse(Utils.isPhoneNumber("1380013800"));
        assertFalse(Utils.isPhoneNumber("23800138000"));
        assertFalse(Utils.isPhoneNumber("1380013800a"));
        assertFalse(Utils.isPhoneNumber(""));
    }
}
