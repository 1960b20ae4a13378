/*
 * Robolectric tests of the invite-friends flow, run against one LocalServer that is started before
 * the class and stopped after it. The first test signs in, walks from the Me tab through profile
 * and go-premium to the invite button, and checks that the shared text carries the link with this
 * device's invitation code. The second test registers a friend device over HTTP and opens the
 * splash screen with a wrapped invitation link. It then checks that the new install reports that
 * code to the server.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;
import com.galvinex.terminal.TerminalActivity;
import common.network.ApiClient;
import galvinex.com.mplus.splash.SplashActivity;
import galvinex.com.mplus.tabs.me.MeFragment;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import localserver.DeviceHandler;
import localserver.LocalServer;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Invite friends for free premium: the link with the device's code is shared; a new install opened by it reports the code. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    /**
     * Shared by every test in this class, so anything a test records on it stays visible to later
     * tests.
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
     * Shortcut for the class's own server; MeMenuTest calls the three-argument form with its own
     * server.
     */
    static JSONObject post(String path, JSONObject body) throws Exception {
        return post(server, path, body);
    }

    /** Posts to the given server as another client would. */
    static JSONObject post(LocalServer to, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(to.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        c.disconnect();
        return new JSONObject(answer);
    }

    /** Shares through the popup's "more" target; the text handed to the chooser. */
    static String shareThroughMore() throws Exception {
        // The popup appears asynchronously after the invite button is clicked, so poll until
        // Robolectric has recorded one.
        Host.waitUntil(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.share_more).performClick();
        // getNextStartedActivity takes the oldest started intent off the queue, so this must be
        // the chooser started by the "more" click.
        Intent chooser = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void inviteFromGoPremiumSharesTheLinkWithTheDevicesCode() throws Exception {
        Host.bindServices();
        Robolectric.buildActivity(SplashActivity.class).setup(); // the device gets its id at the start
        // The id is assigned in the background after splash starts, and the code lookups below
        // need it.
        Host.waitUntil(() -> new ApiClient().hasDeviceId());
        HomepageActivity home = Host.home();
        MeFragment me = Host.meTab(home);
        AccountTest.signIn(home, me, "g-inviter", "Inviter");

        me.getView().findViewById(R.id.me_user_portrait).performClick();
        TerminalActivity profile = Host.open(Host.nextActivity(home));
        profile.findViewById(R.id.profile_premium_btn).performClick();
        TerminalActivity goPremium = Host.open(Host.nextActivity(profile));
        goPremium.findViewById(R.id.premium_invite_friends).performClick();

        String text = shareThroughMore();
        assertTrue(text, text.startsWith("Share message Inviter\n"));
        String device = new ApiClient().getDeviceStorage().getString("deviceId", "");
        String code = server.handler(DeviceHandler.class).invitationCode(device);
        assertNotNull(code);
        // The text is the message followed by the URL, so everything from the first "http" to the
        // end is the link.
        Uri shared = Uri.parse(text.substring(text.indexOf("http")));
        String link = shared.getQueryParameter("link") != null ? shared.getQueryParameter("link") : shared.toString();
        assertEquals(code, Uri.parse(link).getQueryParameter("invitationCode"));
        assertEquals(code, new ApiClient().getInvitationCode());
    }

    @Test
    public void aNewInstallOpenedByTheLinkReportsTheCode() throws Exception {
        // The server's answer gives the friend device a token, used as its key in invitedCount,
        // and an invitation code.
        JSONObject friend = post("system/device/init", new JSONObject().put("deviceId", "hw-friend")).getJSONObject("data");
        String friendDevice = friend.getString("token");
        String code = friend.getJSONObject("invitation").getString("code");

        String link = "http://www.invite-site.example/invitation.html?invitationCode=" + code;
        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links-secondary.example/?link=" + Uri.encode(link)));
        opened.setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class);
        Host.bindServices();
        Robolectric.buildActivity(SplashActivity.class, opened).setup();
        // The count changes only after the app sends its own device init carrying the code.
        Host.waitUntil(() -> server.handler(DeviceHandler.class).invitedCount(friendDevice) == 1);
        assertEquals(code, server.received("system/device/init").get(1).param("invitationCode"));
    }
}
