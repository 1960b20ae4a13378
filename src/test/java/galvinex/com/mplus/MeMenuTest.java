package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.galvinex.solat.storage.GeneralStorage;
import com.galvinex.terminal.TerminalActivity;
import galvinex.com.mplus.tabs.me.MeFragment;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Me tab's rows: settings, rate us, share the app, privacy. */
@RunWith(RobolectricTestRunner.class)
public class MeMenuTest {
    private static final int SETTINGS = 1;
    private static final int RATE_US = 2;
    private static final int SHARE = 3;
    private static final int PRIVACY = 4;
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static Intent tapRow(HomepageActivity home, int row) throws Exception {
        MeFragment me = Host.meTab(home);
        RecyclerView rows = me.getView().findViewById(R.id.recyclerView);
        rows.getChildAt(row).performClick();
        return Host.nextActivity(home);
    }

    @Test
    public void settingsKeepTheQuranLastReadChoice() throws Exception {
        HomepageActivity home = Host.home();
        TerminalActivity settings = Host.open(tapRow(home, SETTINGS));
        CompoundButton lastRead = settings.findViewById(R.id.setting_quran_last_read_cb);
        boolean before = new GeneralStorage(home).jumpToLastRead();
        assertEquals(before, lastRead.isChecked());
        lastRead.performClick();
        assertEquals(!before, new GeneralStorage(home).jumpToLastRead());
    }

    @Test
    public void rateUsOpensTheAppsStorePage() throws Exception {
        Intent store = tapRow(Host.home(), RATE_US);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=galvinex.com.mplus", store.getDataString());
    }

    @Test
    public void shareSendsTheAppsStoreLink() throws Exception {
        HomepageActivity home = Host.home();
        MeFragment me = Host.meTab(home);
        ((RecyclerView) me.getView().findViewById(R.id.recyclerView)).getChildAt(SHARE).performClick();
        String text = InviteTest.shareThroughMore();
        assertTrue(text, text.startsWith("https://play.google.com/store/apps/details?id=galvinex.com.mplus"));
    }

    @Test
    public void privacyShowsTheOtherOptions() throws Exception {
        HomepageActivity home = Host.home();
        TerminalActivity privacy = Host.open(tapRow(home, PRIVACY));
        privacy.findViewById(R.id.setting_privacy_4).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.other_options_detail), message.getText().toString());
    }
}
