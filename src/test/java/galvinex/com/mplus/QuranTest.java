/*
 * Exercises the Quran screens against a local server started once for the class. The tests cover
 * the chapter list, reading a chapter with paging and verse audio, verse actions, reading
 * controls, the drawer, themes, a daily-verse push and the player's loop count. Static helpers,
 * also used by QuranListsTest, do the navigation: chapterList opens grid item 3 and waits for
 * three rows and the stored tajweed colours, read taps a row, and open builds the reading activity
 * that row starts. content, row and chapterShown look into the QuranDetailContentFragment of that
 * activity, while the drawer helpers search the drawer menu adapter's data. Tests generally reach
 * a screen, wait for an item count from the fixture data, act through clicks or synthetic touches,
 * idle the main looper, and then check views and stored tables.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.galvinex.solat.quran.ChapterFragment;
import com.galvinex.solat.quran.entity.QuranTitleItem;
import java.util.List;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import unnamed.QuranDao;
import com.galvinex.solat.common.quran.player.QuranPlayerFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.google.firebase.messaging.RemoteMessage;
import galvinex.com.mplus.fcm.MyFcmListenerService;
import android.graphics.drawable.BitmapDrawable;
import com.galvinex.solat.common.quran.QuranTheme;
import com.galvinex.solat.common.quran.QuranThemeFragment;
import com.activeandroid.query.Select;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import com.galvinex.solat.common.quran.DailyVerseStore;
import com.galvinex.solat.common.quran.menu.CertificateFragment;
import com.galvinex.solat.common.quran.menu.QuranTitleItem2;
import com.galvinex.solat.general.WebFragment;
import common.network.SolatConfigs;
import galvinex.com.common.view.photoview.PhotoView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.ListAdapter;
import com.galvinex.solat.common.quran.QuranVerse;
import com.galvinex.solat.view.wheel.WheelView;
import java.util.Locale;
import org.robolectric.shadows.ShadowApplication;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import com.galvinex.solat.common.quran.menu.NestedMenuItem;
import org.robolectric.shadows.ShadowDialog;
import unnamed.BaseItemAdapter;
import unnamed.ChapterReadStore;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galvinex.solat.quran.GuideLanguageFragment;
import com.galvinex.solat.storage.GeneralStorage;
import galvinex.com.mplus.tabs.quran.QuranTabFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.galvinex.solat.common.quran.QuranDetailContentFragment;
import com.galvinex.solat.common.quran.QuranDetailFragment;
import com.galvinex.solat.component.QuranPlayer;
import com.galvinex.solat.quran.entity.QuranItem;
import java.net.HttpURLConnection;
import java.net.URL;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The Quran: chapter list, reading a surah, verse actions, the drawer, themes, juz and popular lists. */
@RunWith(RobolectricTestRunner.class)
public class QuranTest {
    /**
     * Shared by every test and by the static helpers' server-backed waits. It is also used to
     * build expected URLs through server.url().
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

    /**
     * Searches the top-level fragments and, for each one, its direct children, returning the first
     * match in manager order. A fragment nested deeper is not found, and null comes back.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) return type.cast(c);
            }
        }
        return null;
    }

    /** Grid item 3 (Quran): the chapter list, from the server's titles. */
    static FragmentActivity chapters() throws Exception {
        return chapterList().get();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<FragmentActivity> chapterList() throws Exception {
        // Grid item 3 of the home screen is the Quran entry. Its intent names the activity class
        // to build.
        Intent intent = Host.gridItemIntent(Host.home(), 3);
        // The class is resolved from the intent's component name, so the helper follows whichever
        // activity the grid starts.
        Class<FragmentActivity> cls = (Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume. The caller keeps the
        // controller and can pause, stop and restart it later.
        ActivityController<FragmentActivity> list = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        assertNotNull(fragment(list.get(), ChapterFragment.class));
        ListView rows = list.get().findViewById(R.id.quran_list);
        // Three rows come from the server's three chapter titles.
        Host.waitUntil(() -> rows.getAdapter().getCount() == 3);
        // the tajweed colours the list asked for are stored too
        Host.waitUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("annotation", 0).contains("ghunnah"));
        return list;
    }

    @Test
    public void chapterListShowsServerTitlesAndTheLastReadChapter() throws Exception {
        ActivityController<FragmentActivity> controller = chapterList();
        FragmentActivity list = controller.get();
        // The stored table holds the same three titles that the list shows.
        assertEquals(3, new QuranDao().getQuranTitlesList().size());
        ListView rows = list.findViewById(R.id.quran_list);
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("Al-Baqarah", text(second, R.id.quran_item_latin));
        // The bracket is read verses over total verses. Here it is 0 of 24, and verse-action tests
        // see The Opening become 1/7 after one verse is marked read.
        assertEquals("The Cow (0/24)", text(second, R.id.quran_item_english));
        View lastRead = list.findViewById(R.id.lastRead);
        // Nothing has been read yet, so the last-read row is hidden.
        assertEquals(View.GONE, lastRead.getVisibility());

        // read Al-Baqarah down to its fifth verse, then come back to the list
        ActivityController<FragmentActivity> detail = read(list, 1);
        // The list is paused and stopped as if covered by the reading screen. Restarting it later
        // sends it through the return path that must refresh the last-read row.
        controller.pause().stop();
        // 21 items is the first page of Al-Baqarah: item 0, the basmalah head, plus 20 verses. The
        // reading test below pages on to 25, which is 1 head plus all 24 verses.
        Host.waitUntil(() -> content(detail.get()) != null && content(detail.get()).getItems().size() == 21);
        // Bringing row 5 into view is all the reading the test does. The last-read label then has
        // to say "(5)".
        row(detail.get(), 5);
        detail.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // Restart, start and resume bring the list back, and its last-read row must then be
        // visible.
        controller.restart().start().resume();
        assertEquals(View.VISIBLE, lastRead.getVisibility());
        assertEquals("Al-Baqarah (5)", text(list.getWindow().getDecorView(), R.id.tv_lastRead));
        assertEquals("البقرة", text(list.getWindow().getDecorView(), R.id.quran_item_arabic));

        // the last-read row opens the chapter at that verse
        lastRead.performClick();
        Intent again = Host.nextActivity(list);
        // Index 1 is the second chapter. The verse extra carries the last-read verse, 5.
        assertEquals(1, again.getIntExtra("index", -1));
        assertEquals(5, again.getIntExtra("verse", -1));
    }

    @Test
    public void chapterListKeepsItsStoredTitlesWhenTheServerHasNothingNewer() throws Exception {
        chapters();
        // Requests made so far are counted, so the wait below looks only at requests made after
        // this point.
        int asked = server.received("quran/titles").size();
        // the list again: shown from the table at once, then the server finds nothing newer than the stored date
        FragmentActivity again = Host.open(Host.gridItemIntent(Host.home(), 3));
        ListView rows = again.findViewById(R.id.quran_list);
        assertEquals(3, rows.getAdapter().getCount());
        // The repeat request has to send the stored date value as lastModifiedDate.
        Host.waitUntil(() -> server.received("quran/titles").stream().skip(asked)
                .anyMatch(r -> "1765000000000".equals(r.param("lastModifiedDate"))));
        // Ten rounds, each of 30 ms of real time and 100 ms of looper time, let the server's reply
        // arrive and be handled. The list still has to show 3 rows after a reply with nothing
        // newer.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals(3, new QuranDao().getQuranTitlesList().size());
    }

    @Test
    public void quranTabAsksForTheTranslationLanguageOnTheFirstVisit() throws Exception {
        HomepageActivity home = Host.home();
        ((BottomNavigationBar) home.findViewById(R.id.home_navigation)).selectTab(1);
        ShadowLooper.idleMainLooper();
        QuranTabFragment tab = fragment(home, QuranTabFragment.class);
        GuideLanguageFragment guide = (GuideLanguageFragment) tab.getChildFragmentManager().findFragmentByTag("language_dialog");
        assertNotNull(guide);
        RecyclerView languages = guide.getView().findViewById(R.id.recyclerView);
        // Seven languages are listed. Position 2 is the one that stores "id", as the check below
        // shows.
        assertEquals(7, languages.getAdapter().getItemCount());
        languages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.background).performClick();
        guide.getView().findViewById(R.id.btn_select).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("id", new GeneralStorage(RuntimeEnvironment.getApplication()).getLangString());
        // Any of the three conditions counts as the dialog being gone.
        assertTrue(guide.isRemoving() || guide.getDialog() == null || !guide.getDialog().isShowing());

        // the chapter list under it names the chapters in Indonesian
        ListView rows = tab.getView().findViewById(R.id.quran_list);
        Host.waitUntil(() -> rows.getAdapter().getCount() == 3);
        // "Sapi Betina" is the Indonesian title text for chapter 2, so the chose language reaches
        // the list.
        assertEquals("Sapi Betina (0/24)", text(rows.getAdapter().getView(1, null, rows), R.id.quran_item_english));

        // a second visit does not ask again
        ((BottomNavigationBar) home.findViewById(R.id.home_navigation)).selectTab(0);
        ShadowLooper.idleMainLooper();
        // Leaving the tab is the point at which the first-visit flag must already be cleared.
        assertTrue(!new GeneralStorage(RuntimeEnvironment.getApplication()).isFirstTime("guide_quran_language"));
    }

    /** Taps the chapter row at position (from 0) and opens the reading screen it starts. */
    @SuppressWarnings("unchecked")
    static ActivityController<FragmentActivity> read(FragmentActivity list, int position) throws Exception {
        ListView rows = list.findViewById(R.id.quran_list);
        // Position is both the row view's index and the position passed to the click, with id 0.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
        return open(Host.nextActivity(list));
    }

    @SuppressWarnings("unchecked")
    static ActivityController<FragmentActivity> open(Intent intent) throws Exception {
        Class<FragmentActivity> cls = (Class<FragmentActivity>) Class.forName(intent.getComponent().getClassName());
        // As in chapterList, the activity class comes from the started intent's component.
        ActivityController<FragmentActivity> detail = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        // Every reading screen this helper opens must hold a QuranDetailFragment, or the test
        // stops here.
        assertNotNull(fragment(detail.get(), QuranDetailFragment.class));
        return detail;
    }

    static QuranDetailContentFragment content(FragmentActivity detail) {
        return fragment(detail, QuranDetailContentFragment.class);
    }

    static View row(FragmentActivity detail, int position) {
        RecyclerView list = detail.findViewById(R.id.quran_detail_list);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void readingASurahShowsVersesPageByPageWithTranslationAndPlaysTheirTones() throws Exception {
        // Every media source reports a duration of 1000 ms with no preparation delay, so playback
        // timing is fixed and short.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FragmentActivity detail = read(chapters(), 1).get();
        Host.waitUntil(() -> content(detail) != null && content(detail).getItems().size() == 21);
        // the basmalah head, then verse 1 with its translation
        assertEquals(1, content(detail).getItems().get(0).getItemType());
        View first = row(detail, 1);
        assertEquals("1. A short made-up verse 1 of The Cow.", text(first, R.id.base_quran_item_translation_tv));
        assertTrue(text(first, R.id.base_quran_item_arabic_tv).startsWith("هذه آية"));
        // reaching the last row loads the next page: the other 4 verses
        row(detail, 20);
        Host.waitUntil(() -> content(detail).getItems().size() == 25);
        // After the second page, the stored verses with translation for this query number 24.
        assertEquals(24, new QuranDao().getQuranItemsWithTranslation(8, 24, "en").size());

        // the verse's play button plays its tone from the server
        View verse3 = row(detail, 3);
        verse3.findViewById(R.id.base_quran_item_play).performClick();
        QuranItem item = content(detail).getItems().get(3);
        // The play button makes this verse's mp3 URL the current one in the player, which is
        // shared across screens.
        assertTrue(QuranPlayer.getInstance().isCurrent(item.mp3Url()));
        // The URL is fetched directly to check that the server answers 200 with an audio/mpeg
        // body.
        HttpURLConnection tone = (HttpURLConnection) new URL(item.mp3Url()).openConnection();
        assertEquals(200, tone.getResponseCode());
        assertEquals("audio/mpeg", tone.getContentType());
    }

    /** The drawer's group titled by the string res, as its menu adapter holds it. */
    static NestedMenuItem drawerGroup(FragmentActivity detail, int title) {
        RecyclerView menu = detail.findViewById(R.id.mdMenu).findViewById(R.id.recyclerView);
        for (Object item : ((BaseItemAdapter<?, ?>) menu.getAdapter()).getData()) {
            if (item instanceof NestedMenuItem && ((NestedMenuItem) item).getDepth() == title) return (NestedMenuItem) item;
        }
        return null;
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null if there is
     * none.
     */
    static View findEditText(View view) {
        if (view instanceof EditText) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void verseActionsChangeTheTablesAndReachTheScreens() throws Exception {
        ActivityController<FragmentActivity> listController = chapterList();
        FragmentActivity list = listController.get();
        FragmentActivity detail = read(list, 0).get();
        Host.waitUntil(() -> content(detail) != null && content(detail).getItems().size() == 7);
        View verse = row(detail, 0);
        // The row's background is tapped before any of its action buttons are used.
        verse.findViewById(R.id.background).performClick();
        ShadowLooper.idleMainLooper();

        // favourite: stored, its mark shows, the drawer's favourites group lists it
        row(detail, 0).findViewById(R.id.base_quran_item_fav).performClick();
        ShadowLooper.idleMainLooper();
        // (1, 1) is the verse acted on here, chapter 1 verse 1, the same pair that appears in the
        // share link below.
        assertTrue(new QuranDao().getQuranItem(1, 1).favourite);
        assertEquals(View.VISIBLE, row(detail, 0).findViewById(R.id.quran_status_fav).getVisibility());
        assertEquals(1, drawerGroup(detail, R.string.favourite).getSubItems().size());

        // mark read: stored, counted for the chapter, the list shows it, the drawer's read group lists it
        row(detail, 0).findViewById(R.id.base_quran_item_tick).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new QuranDao().getQuranItem(1, 1).tick);
        // Marking one verse as read counts 1 for chapter 1. The list's bracket for The Opening
        // then reads 1/7.
        assertEquals(1, new ChapterReadStore(RuntimeEnvironment.getApplication()).getReadCount(1));
        assertEquals(1, drawerGroup(detail, R.string.read).getSubItems().size());
        ListView rows = list.findViewById(R.id.quran_list);
        assertEquals("The Opening (1/7)", text(rows.getAdapter().getView(0, null, rows), R.id.quran_item_english));

        // note: typed in the dialog, stored, listed under notes
        row(detail, 0).findViewById(R.id.base_quran_item_note).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEditText(dialog.getWindow().getDecorView())).setText("Read every morning");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Read every morning", new QuranDao().getQuranItem(1, 1).note);
        assertEquals(1, drawerGroup(detail, R.string.note).getSubItems().size());
        assertEquals(View.VISIBLE, row(detail, 0).findViewById(R.id.quran_status_note).getVisibility());

        // share: the verse's share link goes to the system's share sheet
        row(detail, 0).findViewById(R.id.base_quran_item_share).performClick();
        Intent share = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
        assertNotNull(share);
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // A share chooser carries the real share intent in EXTRA_INTENT. Without a chooser, the
        // intent started is the share intent itself.
        String sent = (inner != null ? inner : share).getStringExtra(Intent.EXTRA_TEXT);
        // The text has to end with the server's share path for chapter 1, verse 1.
        assertTrue(sent, sent.endsWith(server.url() + "quran/share/1/1"));

        // a second tap on favourite takes it back
        row(detail, 0).findViewById(R.id.base_quran_item_fav).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!new QuranDao().getQuranItem(1, 1).favourite);
        assertEquals(0, drawerGroup(detail, R.string.favourite).getSubItems().size());
    }

    /**
     * Compares only the RGB part of each span colour. For example, a span of 0xFFFF8000 masked
     * with 0xFFFFFF gives 0xFF8000 and matches.
     */
    static boolean hasColour(View row, int rgb) {
        Spanned arabic = (Spanned) ((TextView) row.findViewById(R.id.base_quran_item_arabic_tv)).getText();
        for (ForegroundColorSpan span : arabic.getSpans(0, arabic.length(), ForegroundColorSpan.class)) {
            if ((span.getForegroundColor() & 0xFFFFFF) == rgb) return true;
        }
        return false;
    }

    static QuranVerse chapterShown(FragmentActivity detail) {
        // The chapter being shown is read from the content fragment's "quranTitle" argument.
        return (QuranVerse) content(detail).getArguments().getSerializable("quranTitle");
    }

    @Test
    public void readingControlsMoveChaptersResizeSwitchLanguageColourAndPickVerses() throws Exception {
        // The default locale is saved, and the finally block restores it so later tests see the
        // original locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("in", "ID"));
        try {
            FragmentActivity detail = read(chapters(), 0).get();
            Host.waitUntil(() -> content(detail) != null && content(detail).getItems().size() == 7);
            // romaji shows where the app speaks Indonesian
            assertEquals("1. Haadhihi aayah 1 min Al-Fatihah", text(row(detail, 0), R.id.base_quran_item_romaji_tv));

            // tajweed colours from the server's rules, on as the drawer's switch says; the switch turns them off
            assertTrue(((Switch) detail.findViewById(R.id.annoSwitch)).isChecked());
            // With the switch on, verse 1's Arabic text holds the server's 0xFF8000 colour.
            // Turning the switch off has to remove it and store the setting.
            assertTrue(hasColour(row(detail, 0), 0xFF8000));
            ((Switch) detail.findViewById(R.id.annoSwitch)).setChecked(false);
            ShadowLooper.idleMainLooper();
            assertTrue(!hasColour(row(detail, 0), 0xFF8000));
            assertTrue(!new GeneralStorage(RuntimeEnvironment.getApplication()).needAnnotation());

            // text size: the bottom menu's slider; a touch on each slider that moves nothing keeps the stored values
            GeneralStorage settings = new GeneralStorage(RuntimeEnvironment.getApplication());
            // Known values are stored first so that slider touches which move nothing can be
            // compared exactly, with a delta of 0.
            settings.setTextSizeChange(1.05f);
            settings.setBrightness(0.85f);
            TextView arabicTv = row(detail, 0).findViewById(R.id.base_quran_item_arabic_tv);
            float size = arabicTv.getTextSize();
            detail.findViewById(R.id.quran_menu_text).performClick();
            // The bottom menu opens as a popup window. The latest popup is the one the text button
            // opened.
            PopupWindow menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            SeekBar slider = menu.getContentView().findViewById(R.id.bottom_menu_text_size_pb);
            for (SeekBar bar : new SeekBar[] {slider, menu.getContentView().findViewById(R.id.bottom_menu_brightness_pb)}) {
                // A start and stop of tracking without any progress change must leave both stored
                // values as they were.
                org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
                org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            }
            assertEquals(1.05f, settings.getTextSizeChange(), 0f);
            assertEquals(0.85f, settings.getBrightness(), 0f);
            // The maximum text-size progress has to make the Arabic text larger than the size
            // measured before.
            slider.setProgress(slider.getMax());
            ShadowLooper.idleMainLooper();
            assertTrue(((TextView) row(detail, 0).findViewById(R.id.base_quran_item_arabic_tv)).getTextSize() > size);

            // language: the bottom menu's language item, then Bahasa Melayu
            android.view.ViewGroup icons = menu.getContentView().findViewById(R.id.bottom_menu_icon_group);
            View language = null;
            for (int i = 0; i < icons.getChildCount(); i++) {
                // Finds the menu item whose label equals the language string. If more than one
                // matches, the last one is kept.
                if (text(icons.getChildAt(i), R.id.item_bottom_menu_label).equals(detail.getString(R.string.language))) {
                    language = icons.getChildAt(i);
                }
            }
            language.performClick();
            AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView choices = languages.getListView();
            // Choice 1 is Bahasa Melayu. The translation changes to Malay and "ms" is stored.
            choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
            Host.waitUntil(() -> text(row(detail, 0), R.id.base_quran_item_translation_tv)
                    .equals("1. Ayat rekaan pendek 1 daripada Pembukaan."));
            assertEquals("ms", new GeneralStorage(RuntimeEnvironment.getApplication()).getLangString());

            // next and previous chapter from the bottom bar
            detail.findViewById(R.id.quran_menu_next).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(2, chapterShown(detail).getChapter());
            assertEquals("Al-Baqarah", text(detail.getWindow().getDecorView(), R.id.titleTv));
            detail.findViewById(R.id.quran_menu_prev).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(1, chapterShown(detail).getChapter());

            // the verse picker behind the title: chapter 3, verse 2
            ((View) detail.findViewById(R.id.titleTv).getParent()).performClick();
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            WheelView chapter = picker.findViewById(R.id.picker_chapter);
            WheelView verse = picker.findViewById(R.id.picker_verse);
            assertEquals(3, chapter.getDisplayedValues().length);
            // Index 2 is the third chapter and index 1 is its second verse. The false argument
            // sets the index directly.
            chapter.setCurrentIndex(2, false);
            verse.setCurrentIndex(1, false);
            picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(3, chapterShown(detail).getChapter());
            assertEquals(2, content(detail).getArguments().getInt("verse"));
            // After the pick, chapter 3 loads to five items.
            Host.waitUntil(() -> content(detail).getItems().size() == 5);
        } finally {
            Locale.setDefault(before);
        }
    }

    static RecyclerView drawerMenu(FragmentActivity detail) {
        return detail.findViewById(R.id.mdMenu).findViewById(R.id.recyclerView);
    }

    /** Index, in the drawer menu's rows, of the first one that the test accepts. */
    static int drawerRow(FragmentActivity detail, java.util.function.Predicate<Object> test) {
        List<?> rows = ((BaseItemAdapter<?, ?>) drawerMenu(detail).getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            if (test.test(rows.get(i))) return i;
        }
        throw new AssertionError("no such drawer row");
    }

    static int drawerGroupRow(FragmentActivity detail, int title) {
        return drawerRow(detail, o -> o instanceof NestedMenuItem && ((NestedMenuItem) o).getDepth() == title);
    }

    /** A finger's tap on the drawer menu's row at position. */
    static void tapDrawerRow(FragmentActivity detail, int position) {
        RecyclerView menu = drawerMenu(detail);
        menu.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = menu.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows 20 ms after DOWN, well short of a long press, so the row receives a tap.
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerJumpsToDailyVersesAndJuzAndOpensTheCertificateAndTajweedGuide() throws Exception {
        // the remote config shows the certificate
        new SolatConfigs(RuntimeEnvironment.getApplication()).put(SolatConfigs.ConfigKeys.Companion.getQuranDetailCertificationShow(), "1");
        FragmentActivity detail = read(chapters(), 0).get();
        Host.waitUntil(() -> content(detail) != null && content(detail).getItems().size() == 7);
        org.robolectric.Shadows.shadowOf(detail).clickMenuItem(R.id.quran_drawer);
        ShadowLooper.idleMainLooper();
        // juz from the server
        Host.waitUntil(() -> ((BaseItemAdapter<?, ?>) drawerMenu(detail).getAdapter()).getData().stream()
                .anyMatch(o -> o instanceof NestedMenuItem && ((NestedMenuItem) o).getDepth() == R.string.juz));

        // a daily verse: its chapter opens and it counts as read
        tapDrawerRow(detail, drawerGroupRow(detail, R.string.daily_verse));
        int daily = drawerRow(detail, o -> o instanceof QuranTitleItem2);
        QuranTitleItem2 verse = (QuranTitleItem2) ((BaseItemAdapter<?, ?>) drawerMenu(detail).getAdapter()).getData().get(daily);
        tapDrawerRow(detail, daily);
        assertEquals(verse.getTitle().getChapter(), chapterShown(detail).getChapter());
        // The store must record the verse's chapter and position as read.
        assertTrue(new DailyVerseStore(detail).hasRead(verse.getTitle().getChapter(), verse.getPosition()));

        // juz 1 starts at chapter 1
        org.robolectric.Shadows.shadowOf(detail).clickMenuItem(R.id.quran_drawer);
        ShadowLooper.idleMainLooper();
        tapDrawerRow(detail, drawerGroupRow(detail, R.string.juz));
        // Picks the first item rather than the first group, requiring its title to be a
        // JuzTitleItem so daily-verse items are skipped.
        int juz = drawerRow(detail, o -> o instanceof QuranTitleItem2 && ((QuranTitleItem2) o).getTitle() instanceof com.galvinex.solat.juz.entity.JuzTitleItem);
        drawerMenu(detail).scrollToPosition(juz);
        ShadowLooper.idleMainLooper();
        assertEquals("Juz 1", text(drawerMenu(detail).findViewHolderForAdapterPosition(juz).itemView, R.id.title));
        tapDrawerRow(detail, juz);
        assertEquals(1, chapterShown(detail).getChapter());

        // the certificate
        org.robolectric.Shadows.shadowOf(detail).clickMenuItem(R.id.quran_drawer);
        ShadowLooper.idleMainLooper();
        tapDrawerRow(detail, drawerGroupRow(detail, R.string.certificate));
        FragmentActivity certificate = Host.open(Host.nextActivity(detail));
        CertificateFragment shown = fragment(certificate, CertificateFragment.class);
        assertNotNull(((PhotoView) shown.getView().findViewById(R.id.photoView)).getDrawable());

        // the tajweed guide, a page of the app's own
        detail.findViewById(R.id.btn_annotation).performClick();
        FragmentActivity guide = Host.open(Host.nextActivity(detail));
        assertNotNull(fragment(guide, WebFragment.class));
        WebView page = guide.findViewById(R.id.webView);
        // The guide loads a bundled asset page. Opening that asset proves it exists, because open
        // throws if the file is missing.
        assertEquals("file:///android_asset/html/tajweed-en.html", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        detail.getAssets().open("html/tajweed-en.html").close();
    }

    @Test
    public void themeChoiceChangesTheReadingBackground() throws Exception {
        FragmentActivity detail = read(chapters(), 0).get();
        Host.waitUntil(() -> content(detail) != null && content(detail).getItems().size() == 7);
        // the server's theme is stored by the time the list showed
        List<QuranTheme> stored = new Select().from(QuranTheme.class).execute();
        assertEquals(1, stored.size());
        assertEquals(server.url() + "quran/theme/sand.png", stored.get(0).getTheme());

        detail.findViewById(R.id.quran_menu_theme).performClick();
        FragmentActivity themes = Host.open(Host.nextActivity(detail));
        assertNotNull(fragment(themes, QuranThemeFragment.class));
        RecyclerView grid = themes.findViewById(R.id.recyclerView);
        // Two themes: the built-in one at position 0 and the server's one at position 1.
        assertEquals(2, grid.getAdapter().getItemCount());
        // the built-in theme is the current one
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tick).getVisibility());
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.theme).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing a theme closes the theme screen and stores the theme's URL as the current
        // theme.
        assertTrue(themes.isFinishing());
        assertEquals(stored.get(0).getTheme(), new GeneralStorage(RuntimeEnvironment.getApplication()).getQuranTheme());
        RecyclerView verses = detail.findViewById(R.id.quran_detail_list);
        // The reading list's background becomes a bitmap once the chosen theme image has loaded.
        Host.waitUntil(() -> verses.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void dailyVersePushLandsOnItsVerse() throws Exception {
        // Set, together with the bound services, before the notification is tapped, so the splash
        // starts as it would after earlier use.
        new GeneralStorage(RuntimeEnvironment.getApplication()).setNotFirstTime();
        Host.bindServices();
        Bundle push = new Bundle();
        push.putString("ie_key", "{\"event\":\"POST-PUBLISH\",\"msgId\":\"m1\"}");
        push.putString("alert", "{\"title\":\"Daily verse\",\"body\":\"Al-Baqarah 2:2\"}");
        push.putString("id", "dv1");
        push.putString("dailyVerse", "{\"chapter\":2,\"verse\":2}");
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(push));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The daily-verse notification is posted under id 100.
        Notification shown = org.robolectric.Shadows.shadowOf(notifications).getNotification(100);
        assertNotNull(shown);

        // the user taps it: the start, the home screen, then the chapter list that opens the verse's chapter
        Intent tapped = org.robolectric.Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        Activity splash = Host.open(tapped);
        Activity home = Host.open(Host.nextActivity(splash));
        Intent next = Host.nextActivity(home);
        while (next.getComponent() == null) next = Host.nextActivity(home); // the location permission asked on the way
        FragmentActivity list = Host.open(next);
        assertNotNull(fragment(list, ChapterFragment.class));
        ActivityController<FragmentActivity> detail = open(Host.nextActivity(list));
        // Index 1 is chapter 2. The content then shows 21 items and the "verse" argument is 2, the
        // pushed verse.
        assertEquals(1, detail.get().getIntent().getIntExtra("index", -1));
        Host.waitUntil(() -> content(detail.get()) != null && content(detail.get()).getItems().size() == 21);
        assertEquals(2, chapterShown(detail.get()).getChapter());
        assertEquals(2, content(detail.get()).getArguments().getInt("verse"));
    }

    @Test
    public void playerRepeatsEachVerseItsLoopCountThenGoesOn() throws Exception {
        // Each verse plays for 1000 ms, so two plays of verse 1 take about two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FragmentActivity detail = read(chapters(), 0).get();
        Host.waitUntil(() -> content(detail) != null && content(detail).getItems().size() == 7);
        row(detail, 0);
        detail.findViewById(R.id.quran_menu_play).performClick();
        ShadowLooper.idleMainLooper();
        QuranPlayerFragment player = fragment(detail, QuranPlayerFragment.class);
        assertNotNull(player);
        assertEquals("Al-Fatihah", text(player.getView(), R.id.player_title));
        // One tap on the loop button sets the loop count to 2, both on screen and in storage.
        player.getView().findViewById(R.id.btn_loop).performClick();
        assertEquals("2", text(player.getView(), R.id.text_loop));
        assertEquals(2, new GeneralStorage(RuntimeEnvironment.getApplication()).getLoopTime());

        player.getView().findViewById(R.id.btn_play).performClick();
        ShadowLooper.idleMainLooper();
        List<QuranItem> verses = content(detail).getItems();
        assertTrue(QuranPlayer.getInstance().isCurrent(verses.get(0).mp3Url()));
        // verse 1 plays twice (about two seconds), then verse 2
        Host.waitUntil(() -> QuranPlayer.getInstance().isCurrent(verses.get(1).mp3Url()));
    }
}
