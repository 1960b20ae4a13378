/*
 * Covers two lists that are reached from the drawer of the Quran reading screen, both served by a
 * local server started for the class. readingWithDrawer opens the first chapter through
 * QuranTest's helpers, waits for its seven content items and opens the drawer. The juz test
 * long-presses the juz group row and the popular test taps the popular row. Each test then follows
 * the started OldTerminalActivity to its list, and from a row to the screen that row opens. The
 * popular test first stores the flag that says an earlier fetch of popular verses was cut off.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import com.galvinex.solat.common.OldTerminalActivity;
import com.galvinex.solat.common.quran.QuranDetailFragment;
import com.galvinex.solat.doa.DoaDetailContainerFragment;
import com.galvinex.solat.juz.JuzFragment;
import com.galvinex.solat.juz.entity.JuzTitleItem;
import com.galvinex.solat.popular.PopularFragment;
import com.galvinex.solat.quran.entity.QuranItem;
import java.util.List;
import java.util.concurrent.TimeUnit;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The juz list and the popular chapters and verses, reached from the Quran reading screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class QuranListsTest {
    /**
     * Set once in startServer. No test here reads it directly, but it has to stay running for the
     * helpers' requests.
     */
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Grid item 3, the first chapter, then the drawer from the options menu. */
    static FragmentActivity readingWithDrawer() throws Exception {
        // Position 0 is the first chapter. The drawer is opened only after its seven content items
        // are loaded, so the reading screen is fully set up first.
        FragmentActivity detail = QuranTest.read(QuranTest.chapters(), 0).get();
        Host.waitUntil(() -> QuranTest.content(detail) != null && QuranTest.content(detail).getItems().size() == 7);
        // Clicking the options-menu item opens the drawer. The idle that follows lets the drawer's
        // menu lay out its rows.
        org.robolectric.Shadows.shadowOf(detail).clickMenuItem(R.id.quran_drawer);
        ShadowLooper.idleMainLooper();
        return detail;
    }

    /** A finger held on the drawer menu's row at position until it counts as a long press. */
    static void longPressDrawerRow(FragmentActivity detail, int position) {
        android.support.v7.widget.RecyclerView menu = QuranTest.drawerMenu(detail);
        // findViewHolderForAdapterPosition returns a holder only for a laid-out row. The row is
        // therefore scrolled to and the looper idled first, or the lookup would give null.
        menu.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = menu.findViewHolderForAdapterPosition(position).itemView;
        // The touch lands on the centre of the row, in the menu's coordinates. For example, a row
        // at left 0 with width 400 gives x = 200.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the down time t, so they form one gesture. In between, the main looper
        // is advanced one second, past the platform's long-press timeout, so a long press fires
        // before the UP arrives.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        menu.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawersJuzGroupOpensTheJuzListWhoseRowReadsTheJuz() throws Exception {
        FragmentActivity detail = readingWithDrawer();
        // The juz group appears only once the juz are loaded, so the test waits for it before
        // looking up its row.
        Host.waitUntil(() -> QuranTest.drawerGroup(detail, R.string.juz) != null);
        longPressDrawerRow(detail, QuranTest.drawerGroupRow(detail, R.string.juz));
        Intent started = Host.nextActivity(detail);
        assertEquals(OldTerminalActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity juzList = Host.open(started);
        assertNotNull(QuranTest.fragment(juzList, JuzFragment.class));

        // the server's juz, stored and listed
        ListView rows = juzList.findViewById(R.id.quran_list);
        // One row, matching the single juz the server supplies.
        Host.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Alif Lam Mim", QuranTest.text(rows.getAdapter().getView(0, null, rows), R.id.quran_item_latin));

        // its row reads the juz: lines from its first (Al-Fatihah 1)
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        FragmentActivity reading = QuranTest.open(Host.nextActivity(juzList)).get();
        // The reading screen opens on the juz itself rather than on a chapter title.
        assertTrue(QuranTest.chapterShown(reading) instanceof JuzTitleItem);
        // 20 is the item count the juz reading reaches from the fixture data. Its first item has
        // to be chapter 1, verse 1.
        Host.waitUntil(() -> QuranTest.content(reading) != null && QuranTest.content(reading).getItems().size() == 20);
        QuranItem first = QuranTest.content(reading).getItems().get(0);
        assertEquals(1, first.chapter);
        assertEquals(1, first.verse);
    }

    @Test
    public void drawersPopularEntryListsPopularChaptersAndVersesThatOpenWhereTapped() throws Exception {
        // the app was stopped last time while it fetched the popular verses
        new com.galvinex.solat.storage.GeneralStorage(org.robolectric.RuntimeEnvironment.getApplication()).setLoadingPopularAyat(true);
        FragmentActivity detail = readingWithDrawer();
        // A short tap, unlike the juz group's long press. QuranTest.tapDrawerRow sends UP 20 ms
        // after DOWN.
        QuranTest.tapDrawerRow(detail, QuranTest.drawerGroupRow(detail, R.string.popular));
        Intent started = Host.nextActivity(detail);
        assertEquals(OldTerminalActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity popular = Host.open(started);
        PopularFragment shown = QuranTest.fragment(popular, PopularFragment.class);
        assertNotNull(shown);
        RadioGroup tabs = shown.tabHeaderController.getRadioGroup();
        // Two tabs: chapters first, verses second. They map to pages 0 and 1 of the pager below.
        assertEquals(2, tabs.getChildCount());

        // chapters: the titles the server marks popular; a row reads its chapter
        ViewPager pager = popular.findViewById(R.id.popular_pager);
        // Page 0 holds the chapter list. Its two rows are checked without a wait.
        ListView chapters = pager.getChildAt(0).findViewById(R.id.quran_list);
        assertEquals(2, chapters.getAdapter().getCount());
        assertEquals("Al-Baqarah", QuranTest.text(chapters.getAdapter().getView(1, null, chapters), R.id.quran_item_latin));
        // Row 1 is Al-Baqarah. The reading screen it opens has to show chapter 2.
        chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 0);
        FragmentActivity reading = QuranTest.open(Host.nextActivity(popular)).get();
        Host.waitUntil(() -> QuranTest.content(reading) != null);
        assertEquals(2, QuranTest.chapterShown(reading).getChapter());

        // verses: the server's popular verses; a row opens the verse player at it
        tabs.check(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        ListView verses = pager.getChildAt(1).findViewById(R.id.quran_list);
        // The verse list fills later than the chapter list, so it gets a wait.
        Host.waitUntil(() -> verses.getAdapter().getCount() == 2);
        assertEquals("Verse 2:3", QuranTest.text(verses.getAdapter().getView(1, null, verses), R.id.quran_item_english));
        assertEquals(2, verses.getAdapter().getCount());
        verses.performItemClick(verses.getAdapter().getView(1, null, verses), 1, 0);
        // Playback binding is set up before the player activity is built from the started intent.
        Host.bindPlayback();
        FragmentActivity player = Host.open(Host.nextActivity(popular));
        DoaDetailContainerFragment container = QuranTest.fragment(player, DoaDetailContainerFragment.class);
        assertNotNull(container);
        // The container's "index" argument is the tapped row's position, 1, so the player starts
        // at "Verse 2:3".
        assertEquals(1, container.getArguments().getInt("index"));
        android.support.v4.app.Fragment page = container.getChildFragmentManager().findFragmentById(R.id.doa_detail_placeholder);
        assertEquals("Verse 2:3", QuranTest.text(page.getView(), R.id.quran_head_title));
    }
}
