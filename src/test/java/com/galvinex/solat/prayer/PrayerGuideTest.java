/*
 * Opens grid item 4 and waits for the list fetched from the local server to hold two guides, then
 * lays it out at 480 by 800. It checks titles, order and index labels, and that both guides are
 * stored as PrayerItem rows. It then checks that clicking the second guide shows a page with its
 * heading, romaji and translation.
 */
package com.galvinex.solat.prayer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.galvinex.solat.R;
import galvinex.com.mplus.Host;
import localserver.LocalServer;
import me.yokeyword.fragmentation.SupportActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Prayer guides, grid item 4: the list from the server, sorted by title, and a guide's page. */
@RunWith(RobolectricTestRunner.class)
public class PrayerGuideTest {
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
     * Returns the text of the TextView with this id under root; it throws if the view is missing
     * or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theListAndAGuidesPage() throws Exception {
        Activity screen = Host.openGridItem(Host.home(), 4);
        ListView list = screen.findViewById(R.id.prayer_list);
        // Polls, because the adapter fills only after the server answers.
        Host.waitUntil(() -> list.getAdapter().getCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        String msg = screen.getString(R.string.prayer_title_msg);
        // Maghrib comes before Subuh, as sorting by title gives. Each title is prefixed with the
        // localized prayer_title_msg.
        assertEquals(msg + " Maghrib", text(list.getChildAt(0), R.id.prayer_item_title));
        assertEquals("2.", text(list.getChildAt(1), R.id.prayer_item_index));
        assertEquals(2, new com.activeandroid.query.Select().from(PrayerItem.class).execute().size());

        // Passes position 1 and id 0 to the list's item click handling, as a tap on the second row
        // would.
        list.performItemClick(list.getChildAt(1), 1, 0);
        ShadowLooper.idleMainLooper();
        // The guide page is the fragment on top of the fragmentation stack after the click.
        View page = ((SupportActivity) screen).getTopFragment().getView();
        // The heading joins the index label "2." with the prefixed title.
        assertEquals("2." + msg + " Subuh", text(page, R.id.quran_head_title));
        assertEquals("Subhana rabbiyal a'la", text(page, R.id.base_quran_item_romaji_tv));
        assertEquals("Two rak'ahs before sunrise.", text(page, R.id.base_quran_item_translation_tv));
    }
}
