/*
 * Checks that WebViewActivity shows the title and page it was started for, reaching it from the
 * about screen's two links, the register screen's agreement link and a banner ad on the main index
 * feed. assertPage takes the next started WebViewActivity from TestHost, compares its action bar
 * title and the WebView's last loaded URL, then presses the navigation icon and expects the
 * activity to finish. The banner case instead finds the ad pager with banner(). It clicks each of
 * the pager's pages, keeps the last WebViewActivity intent those clicks started and builds that
 * activity itself.
 */
package com.telbelio.features.web;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.features.auth.register.RegisterActivity;
import com.telbelio.features.main.MainActivity;
import com.telbelio.features.main.index.AdPagerAdapter;
import com.telbelio.features.setting.AboutAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() {
        // Runs before each test; the expected URLs below are built from the same
        // TestHost.backend().baseUrl().
        TestHost.backend();
    }

    /**
     * The title and page from about's copyright and disclaimer, the register agreement and a banner ad;
     * the code's page hosts follow the telbelio.backend setting.
     */
    @Test
    public void showsTheGivenTitleAndPage() {
        AboutAppActivity about = TestHost.start(AboutAppActivity.class, new Intent());
        about.findViewById(R.id.copyright).performClick();
        assertPage(about.getString(R.string.app_copyright), TestHost.backend().baseUrl() + "/pages/agreement1.jsp");
        // The same about screen is clicked again; each click must start its own WebViewActivity,
        // which assertPage takes in turn.
        about.findViewById(R.id.disclaimer).performClick();
        assertPage(about.getString(R.string.disclaimer), TestHost.backend().baseUrl() + "/pages/disclaimer1.jsp");

        RegisterActivity register = TestHost.start(RegisterActivity.class, new Intent());
        register.findViewById(R.id.tv_copyright).performClick();
        assertPage(register.getString(R.string.app_copyright), TestHost.backend().baseUrl() + "/pages/agreement1.jsp");

        // The index feed's banner: the ad of showType 2 opens its page under the ad's name.
        TestHost.freshInstall();
        MainActivity main = TestHost.start(MainActivity.class, new Intent().putExtra("PUSH_OPEN", false));
        // A one-element array, because the lambda given to await may not assign a local variable
        // but may set an array slot.
        final ViewPager[] banner = new ViewPager[1];
        // The condition both searches and stores, so the wait ends as soon as banner() finds a
        // filled ad pager.
        TestHost.await(() -> (banner[0] = banner(main.getWindow().getDecorView())) != null);
        Intent ad = null;
        // Every page is clicked because the page that holds the showType 2 ad is not known in
        // advance.
        for (int i = 0; i < banner[0].getChildCount(); i++) {
            banner[0].getChildAt(i).performClick();
            // Drains all activities started by the click, keeping only a WebViewActivity intent,
            // so no intent is left queued for later calls.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(WebViewActivity.class.getName())) ad = next;
            }
        }
        // The recorded intent is built and set up directly, since the click only queued it.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, ad).setup().get();
        // The expected title is the ad's name, and its page is /pages/spring-activity.html under
        // the base URL.
        assertEquals("春季活动", ((TextView) page.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(TestHost.backend().baseUrl() + "/pages/spring-activity.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree for the first ViewPager backed by AdPagerAdapter. A
     * pager with no children yet is passed over, so await keeps waiting until its pages exist.
     * Leaves that are not ViewGroups give null.
     */
    private static ViewPager banner(View view) {
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() instanceof AdPagerAdapter
                && ((ViewPager) view).getChildCount() > 0) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = banner(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void assertPage(String title, String url) {
        WebViewActivity page = TestHost.startNext(WebViewActivity.class);
        assertEquals(title, ((TextView) page.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // isFinishing is read right after the click, so the navigation icon must finish the page
        // at once.
        page.findViewById(R.id.navigation_icon).performClick();
        assertTrue(page.isFinishing());
    }
}
