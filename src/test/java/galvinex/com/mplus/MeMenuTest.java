/*
 * Robolectric tests of the Me tab's list rows, each one reached by clicking a RecyclerView child
 * at a fixed index through tapRow, which returns the intent that click started. The tests check
 * that the settings checkboxes write to GeneralStorage and that rate-us opens the store page. They
 * also check that share shows the free days earned from one invited friend and shares the
 * invitation code, and that a privacy option opens a dialog.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import common.network.ApiClient;
import galvinex.com.mplus.splash.SplashActivity;
import galvinex.com.mplus.tabs.me.ShareFragment;
import org.json.JSONObject;
import org.robolectric.Robolectric;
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

/** The Me tab's rows: settings, rate us, share the app (invite friends for free premium), privacy. */
@RunWith(RobolectricTestRunner.class)
public class MeMenuTest {
    /**
     * Child indexes in the Me list; index 0 is the notifications row that NotificationsTest taps.
     */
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
        // getChildAt counts attached views rather than adapter positions, so the row must already
        // be laid out on screen.
        rows.getChildAt(row).performClick();
        return Host.nextActivity(home);
    }

    @Test
    public void settingsKeepTheQuranLastReadAndNewsHubChoices() throws Exception {
        HomepageActivity home = Host.home();
        TerminalActivity settings = Host.open(tapRow(home, SETTINGS));
        CompoundButton lastRead = settings.findViewById(R.id.setting_quran_last_read_cb);
        // A new GeneralStorage is read each time, so the check sees what the click wrote and not a
        // cached value.
        boolean before = new GeneralStorage(home).jumpToLastRead();
        assertEquals(before, lastRead.isChecked());
        lastRead.performClick();
        assertEquals(!before, new GeneralStorage(home).jumpToLastRead());
        CompoundButton newsHub = settings.findViewById(R.id.setting_news_hub_cb);
        newsHub.performClick();
        // The starting state is unknown, so the stored value is compared with the box after the
        // click instead of with a fixed value.
        assertEquals(newsHub.isChecked(), new GeneralStorage(home).isNewsHubEnable());
    }

    @Test
    public void rateUsOpensTheAppsStorePage() throws Exception {
        Intent store = tapRow(Host.home(), RATE_US);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=galvinex.com.mplus", store.getDataString());
    }

    @Test
    public void shareShowsTheFreeDaysFriendsBroughtAndSharesTheInvitationLink() throws Exception {
        Host.bindServices();
        Robolectric.buildActivity(SplashActivity.class).setup(); // the device gets its id at the start
        Host.waitUntil(() -> new ApiClient().hasDeviceId());
        String device = new ApiClient().getDeviceStorage().getString("deviceId", "");
        // The server issues this device's invitation code; the friend registered with it on the
        // next line makes one invited friend.
        String code = InviteTest.post(server, "system/device/invitation", new JSONObject().put("deviceId", device))
                .getJSONObject("data").getString("code");
        InviteTest.post(server, "system/device/init", new JSONObject().put("deviceId", "hw-share-friend").put("invitationCode", code));

        HomepageActivity home = Host.home();
        TerminalActivity share = Host.open(tapRow(home, SHARE));
        assertTrue(Host.shownFragment(share) instanceof ShareFragment);
        TextView message = share.findViewById(R.id.share_msg_tv);
        Host.waitUntil(() -> message.getVisibility() == View.VISIBLE);
        // One friend used the code, so the message is msg_is_free_premium formatted with 1.
        assertEquals(home.getString(R.string.msg_is_free_premium, 1), message.getText().toString());

        share.findViewById(R.id.share_invite_friends).performClick();
        String text = InviteTest.shareThroughMore();
        // Either form is accepted because the link may sit inside another link's query, where "="
        // becomes "%3D".
        assertTrue(text, text.contains("invitationCode%3D" + code) || text.contains("invitationCode=" + code));
    }

    @Test
    public void privacyShowsTheOtherOptions() throws Exception {
        HomepageActivity home = Host.home();
        TerminalActivity privacy = Host.open(tapRow(home, PRIVACY));
        privacy.findViewById(R.id.setting_privacy_4).performClick();
        // The dialog is shown through the main looper, so it must run before getLatestDialog can
        // return it.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.other_options_detail), message.getText().toString());
    }
}
