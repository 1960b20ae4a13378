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
}
