/*
 * Checks that verses with notes reach the notes list, and that favourite verses, doa and prayers
 * reach the favourites list and open their detail pages. Each test saves records straight to the
 * database, then switches the home activity to the Me tab and clicks through. Every new activity
 * is opened from the intent the previous one started. The helpers gather the visible texts of a
 * view tree and search fragment managers, including child managers, for a fragment of a given
 * type. The local server is started once before both tests and stopped after them.
 */
package com.galvinex.solat.setting.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galvinex.solat.R;
import com.galvinex.solat.quran.entity.QuranItem;
import com.galvinex.solat.quran.entity.QuranTitleItem;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The user's collections from the Me tab: favourites and notes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CollectionsTest {
    /**
     * Shared by both tests; it lives from startServer to stopServer.
     */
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
     * Pre-order walk that adds each TextView whose isShown is true, so views that are hidden
     * themselves or under a hidden ancestor are left out; children are visited in index order.
     */
    static void collect(View v, List<TextView> out) {
        if (v instanceof TextView && v.isShown()) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Flattens the visible texts under root into strings, in the order collect visits them;
     * callers only use contains, so the order does not matter to them.
     */
    static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        List<String> out = new ArrayList<>();
        for (TextView v : views) out.add(v.getText().toString());
        return out;
    }

    /**
     * Tab index 4 is the Me tab; idling the main looper lets the tab switch run before callers
     * look for MeFragment.
     */
    static HomepageActivity meTab() {
        HomepageActivity home = Host.home();
        ((BottomNavigationBar) home.findViewById(galvinex.com.mplus.R.id.home_navigation)).selectTab(4);
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The fragment of that type in the activity, also among the pages of a fragment's pager. */
    static Fragment shown(Activity activity, Class<?> type) {
        // Fails with the type's simple name instead of returning null, so a missing page shows up
        // as a clear assertion.
        Fragment f = find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
        if (f == null) throw new AssertionError("no " + type.getSimpleName());
        return f;
    }

    /**
     * Depth first: each fragment is tested before its children. Child managers are searched only
     * for added fragments, and null entries are skipped instead of dereferenced.
     */
    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return f;
            Fragment child = f == null || !f.isAdded() ? null : find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Saves one verse row with index chapter * 1000 + verse, so chapter 1 verse 2 gets 1002, the
     * same scheme as 2255 for 2:255 below; the note may be empty.
     */
    private static QuranItem verse(int chapter, int verse, String romaji, String note) {
        QuranItem item = new QuranItem();
        item.chapter = chapter;
        item.verse = verse;
        item.index = chapter * 1000 + verse;
        item.romajiText = romaji;
        item.note = note;
        item.save();
        return item;
    }

    @Test
    public void notesButtonOfSettingsListsTheNotedVerses() throws Exception {
        // Only the first verse has a non-empty note, so the notes list should end up with exactly
        // one row, the one titled Bismillah.
        verse(1, 1, "Bismillah", "read every morning");
        verse(1, 2, "Alhamdulillah", "");
        // Confirms both rows are stored before any screen opens, so a later count of one comes
        // from the notes filter and not from a failed save.
        assertEquals(2, new com.activeandroid.query.Select().from(QuranItem.class).execute().size());
        HomepageActivity home = meTab();
        RecyclerView rows = shown(home, galvinex.com.mplus.tabs.me.MeFragment.class).getView().findViewById(galvinex.com.mplus.R.id.recyclerView);
        // the home screen's own start (the location permission request) is behind
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Clicks every attached row whose visible texts include "Setting"; the settings screen is
        // then taken from the intent the home started.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("Setting")) rows.getChildAt(i).performClick();
        }
        Activity settings = Host.open(Host.nextActivity(home));
        settings.findViewById(galvinex.com.mplus.R.id.me_notes_btn).performClick();
        Activity notes = Host.open(Host.nextActivity(settings));

        ListView list = notes.findViewById(R.id.note_list);
        // The list fills asynchronously, so the test waits for its single row.
        Host.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Bismillah", ((TextView) list.getChildAt(0).findViewById(R.id.note_item_title)).getText().toString());
        // With one row present, the empty placeholder must be gone.
        assertEquals(View.GONE, notes.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void favouritesButtonListsFavouriteVersesDoaAndPrayersEachOpeningItsPage() throws Exception {
        // Verse 2:255, index 2255 under the chapter * 1000 + verse scheme.
        QuranItem verse = new QuranItem();
        verse.chapter = 2;
        verse.verse = 255;
        verse.index = 2255;
        verse.favourite = true;
        verse.save();
        com.galvinex.solat.doa.entity.DoaItem doa = new com.galvinex.solat.doa.entity.DoaItem();
        doa.doaTitleText = "Doa before eating";
        doa.favourite = true;
        doa.save();
        com.galvinex.solat.prayer.PrayerItem prayer = new com.galvinex.solat.prayer.PrayerItem();
        prayer.prayerTitleText = "Prayer for travel";
        prayer.favourite = true;
        prayer.save();
        // Saved without the favourite flag, so the expected count of 3 also proves that it is left
        // out.
        com.galvinex.solat.prayer.PrayerItem other = new com.galvinex.solat.prayer.PrayerItem();
        other.prayerTitleText = "Not a favourite";
        other.save();

        HomepageActivity home = meTab();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        shown(home, galvinex.com.mplus.tabs.me.MeFragment.class).getView()
                .findViewById(galvinex.com.mplus.R.id.me_favourite_btn).performClick();
        Activity favourites = Host.open(Host.nextActivity(home));
        Fragment page = shown(favourites, FavouriteFragment.class);
        ListView list = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) page.getView()
                .findViewById(R.id.fav_list)).getWrappedList();
        // The StickyListHeadersListView wraps a plain ListView; its adapter counts the three
        // favourites, and "QURAN" is checked among the visible texts of the page.
        Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        List<String> shownTexts = texts(page.getView());
        for (String t : new String[]{"QURAN", "Doa before eating", "Prayer for travel"}) {
            assertTrue(shownTexts.toString(), shownTexts.contains(t));
        }
        // a tap opens the row's page on that item: verses and doa in the doa/verse pager, prayers in the prayer page (those pages are the doa and prayer screens' own)
        list.performItemClick(null, 0, 0);
        Bundle versePage = Host.nextActivity(favourites).getExtras();
        assertEquals(com.galvinex.solat.doa.DoaDetailContainerFragment.class.getName(), versePage.getString("fragment"));
        assertTrue(versePage.getBoolean("isQuran"));
        // Positions 0, 1 and 2 are the verse, the doa and the prayer, in that order.
        list.performItemClick(null, 1, 0);
        Bundle doaPage = Host.nextActivity(favourites).getExtras();
        assertEquals(com.galvinex.solat.doa.DoaDetailContainerFragment.class.getName(), doaPage.getString("fragment"));
        // The tapped item reaches its page as the first element of the list under "extra_data".
        assertEquals("Doa before eating", ((com.galvinex.solat.doa.entity.DoaItem) ((List<?>) doaPage.get("extra_data")).get(0)).doaTitleText);
        list.performItemClick(null, 2, 0);
        Bundle prayerPage = Host.nextActivity(favourites).getExtras();
        assertEquals(com.galvinex.solat.prayer.PrayerDetailFragment.class.getName(), prayerPage.getString("fragment"));
        assertEquals("Prayer for travel", ((com.galvinex.solat.prayer.PrayerItem) ((List<?>) prayerPage.get("extra_data")).get(0)).prayerTitleText);
    }
}
