package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
        System.setProperty("truetime.ntp.host", "127.0.0.1");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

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
        FragmentActivity list = Host.openGridItem(Host.home(), 3);
        ListView rows = list.findViewById(R.id.quran_list);
        Host.waitUntil(() -> rows.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void chapterListShowsServerTitlesAndTheLastReadChapter() throws Exception {
        FragmentActivity list = chapters();
        assertNotNull(fragment(list, ChapterFragment.class));
        List<QuranTitleItem> stored = new QuranDao().getQuranTitlesList();
        assertEquals(3, stored.size());
        ListView rows = list.findViewById(R.id.quran_list);
        View second = rows.getAdapter().getView(1, null, rows);
        assertEquals("Al-Baqarah", ((TextView) second.findViewById(R.id.quran_item_latin)).getText().toString());
        assertEquals("The Cow (0/24)", ((TextView) second.findViewById(R.id.quran_item_english)).getText().toString());
    }

    /** Taps the chapter row at position (from 0) and opens the reading screen it starts. */
    static FragmentActivity read(FragmentActivity list, int position) throws Exception {
        ListView rows = list.findViewById(R.id.quran_list);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
        FragmentActivity detail = Host.open(Host.nextActivity(list));
        assertNotNull(fragment(detail, QuranDetailFragment.class));
        return detail;
    }

    static QuranDetailContentFragment content(FragmentActivity detail) {
        return fragment(detail, QuranDetailContentFragment.class);
    }

    static View row(FragmentActivity detail, int position) {
        RecyclerView list = detail.findViewById(R.id.quran_detail_list);
        list.scrollToPosition(position);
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FragmentActivity detail = read(chapters(), 1);
        Host.waitUntil(() -> content(detail) != null && content(detail).getItems().size() == 21);
        // the basmalah head, then verse 1 with its translation
        assertEquals(1, content(detail).getItems().get(0).getItemType());
        View first = row(detail, 1);
        assertEquals("1. A short made-up verse 1 of The Cow.", text(first, R.id.base_quran_item_translation_tv));
        assertTrue(text(first, R.id.base_quran_item_arabic_tv).startsWith("هذه آية"));
        // reaching the last row loads the next page: the other 4 verses
        row(detail, 20);
        Host.waitUntil(() -> content(detail).getItems().size() == 25);
        assertEquals(24, new QuranDao().getQuranItemsWithTranslation(8, 24, "en").size());

        // the verse's play button plays its tone from the server
        View verse3 = row(detail, 3);
        verse3.findViewById(R.id.base_quran_item_play).performClick();
        QuranItem item = content(detail).getItems().get(3);
        assertTrue(QuranPlayer.getInstance().isCurrent(item.mp3Url()));
        HttpURLConnection tone = (HttpURLConnection) new URL(item.mp3Url()).openConnection();
        assertEquals(200, tone.getResponseCode());
        assertEquals("audio/mpeg", tone.getContentType());
    }
}
