/*
 * Walks from the home screen's Me tab to the privacy policy page and checks that the web fragment
 * loads the expected address with JavaScript enabled. A recursive text search over a view tree
 * finds the row to tap. A fragment lookup by class fails the test when no such fragment is
 * attached. A local server runs for the whole class.
 */
package com.galvinex.solat.general;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import galvinex.com.mplus.tabs.me.MeFragment;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The in-app web page, entered from the Me tab's privacy policy row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WebPageTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Searches depth first. It returns true if v is a TextView whose text equals the given string,
     * or if any descendant matches. contentEquals compares against the CharSequence, so styled
     * text still matches.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Returns the first fragment in the support manager that is an instance of type. It throws
     * AssertionError instead of returning null, so a missing screen fails with its class name.
     */
    private static Fragment shown(Activity activity, Class<?> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void privacyPolicyOpensInTheWebPage() throws Exception {
        HomepageActivity home = Host.home();
        ((BottomNavigationBar) home.findViewById(galvinex.com.mplus.R.id.home_navigation)).selectTab(4);
        // Tab selection posts work; idling lets the Me fragment attach before it is looked up.
        ShadowLooper.idleMainLooper();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        RecyclerView rows = shown(home, MeFragment.class).getView().findViewById(galvinex.com.mplus.R.id.recyclerView);
        // Clicks every laid-out row whose subtree shows the text. Rows that are not laid out are
        // not children and are never searched.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (hasText(rows.getChildAt(i), "Privacy policy")) rows.getChildAt(i).performClick();
        }
        Activity privacy = Host.open(Host.nextActivity(home));
        privacy.findViewById(galvinex.com.mplus.R.id.setting_privacy_2).performClick();
        Activity page = Host.open(Host.nextActivity(privacy));

        // Called only for its check: it fails if no WebFragment is attached.
        shown(page, WebFragment.class);
        WebView web = page.findViewById(galvinex.com.common.R.id.webView);
        assertEquals("http://privacy.publisher.example/policy/app/ALL/en/806/privacy.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(true, web.getSettings().getJavaScriptEnabled());
    }
}
