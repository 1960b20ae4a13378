/*
 * Drives the app's account flows under Robolectric against one local server: Google sign-in from
 * the Me tab's portrait, Facebook sign-in on a first launch, sign-out from the profile, a name
 * edit, and a notification list that sends the user to a login dialog first. Each test checks that
 * three places agree: the name the Me tab shows, the user kept in UserPreferences, and what
 * UserHandler on the server recorded. signIn is public static so other tests can reach a signed-in
 * state with it. It needs the user signed out, because tapping the portrait only leads to
 * LoginActivity while no one is signed in.
 */
package galvinex.com.mplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;
import com.galvinex.account.LoginActivity;
import com.galvinex.account.LoginDialogActivity;
import com.galvinex.terminal.TerminalActivity;
import galvinex.com.common.account.LoginResponse;
import galvinex.com.mplus.tabs.me.MeFragment;
import galvinex.com.mplus.tabs.me.ProfileFragment;
import galvinex.com.mplus.splash.SplashActivity;
import localserver.LocalServer;
import localserver.UserHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import unnamed.LoginConstants;
import unnamed.UserPreferences;

/** Sign in from the Me tab, the profile, sign out, and an action that asks for sign-in first. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared by every test in the class; tests look up its handlers to read what the server
     * recorded for a user.
     */
    private static LocalServer server;

    /**
     * Runs once before any test, so all tests here talk to the same server and its recorded
     * requests build up across tests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Reads the Me tab's name label, which shows the login string while signed out and the
     * nickname once signed in; the tests use it as the sign-in signal.
     */
    private static String meName(MeFragment me) {
        return ((TextView) me.getView().findViewById(R.id.me_user_name)).getText().toString();
    }

    /** Me tab, portrait, sign in with Google as the account given. */
    public static LoginResponse.UserInfo signIn(HomepageActivity home, MeFragment me, String subject, String name) throws Exception {
        me.getView().findViewById(R.id.me_user_portrait).performClick();
        // The portrait tap must start LoginActivity; when someone is already signed in it opens
        // the profile instead and this check fails.
        Intent toLogin = Host.nextActivity(home);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        Host.signInWithGoogle(Host.open(toLogin), subject, name);
        // Waits for the Me tab to show the given name, so the user returned below is read only
        // after it has been stored.
        Host.waitUntil(() -> name.equals(meName(me)));
        return new UserPreferences(home).getUser();
    }

    /**
     * Returns the first fragment of the given type that the terminal's fragment manager holds, and
     * fails the test with the type's name if there is none; the terminal hosts whichever screen
     * its intent asked for.
     */
    private static <T extends Fragment> T shown(TerminalActivity terminal, Class<T> type) {
        for (Fragment f : terminal.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " does not show");
    }

    @Test
    public void signingInFromTheMeTabShowsTheAccountThatSignedIn() throws Exception {
        HomepageActivity home = Host.home();
        MeFragment me = Host.meTab(home);
        // Before sign-in the label still shows the login string.
        assertEquals(home.getString(R.string.login), meName(me));

        LoginResponse.UserInfo user = signIn(home, me, "g-aminah", "Aminah");
        assertEquals("Aminah", user.nickname);
        // The server agrees: its user record carries the same nickname and the account counts as
        // signed in.
        UserHandler users = server.handler(UserHandler.class);
        assertEquals("Aminah", users.user(user.id).nickName);
        assertTrue(users.isSignedIn(user.id));
    }

    @Test
    public void facebookSignInFromFirstLaunchLandsSignedInAsThatAccount() throws Exception {
        // The launch path needs services bound, as AppStartTest binds them before each of its
        // tests.
        Host.bindServices();
        SplashActivity splash = AppStartTest.launch();
        LoginActivity login = Host.open(Host.nextActivity(splash, LoginActivity.class));
        Host.signInWithFacebook(login, "fb-1234", "Yusuf Ahmad");

        HomepageActivity home = Host.open(Host.nextActivity(login, HomepageActivity.class));
        assertEquals("Yusuf Ahmad", meName(Host.meTab(home)));
        LoginResponse.UserInfo user = new UserPreferences(home).getUser();
        assertEquals("Yusuf Ahmad", server.handler(UserHandler.class).user(user.id).nickName);
        assertTrue(server.handler(UserHandler.class).isSignedIn(user.id));
        // the profile came from the Graph's /me for the token that Facebook's login handed back
        assertTrue(server.received("v3.2/me").stream().anyMatch(r -> String.valueOf(r.param("fields")).contains("email")));
    }

    @Test
    public void eachAccountIsItsOwnUserAndSignsOutFromTheProfile() throws Exception {
        HomepageActivity home = Host.home();
        MeFragment me = Host.meTab(home);
        String first = signIn(home, me, "g-ali", "Ali").id;

        // Once signed in, the same portrait tap opens the profile in a terminal activity instead
        // of the login screen.
        me.getView().findViewById(R.id.me_user_portrait).performClick();
        TerminalActivity terminal = Host.open(Host.nextActivity(home));
        shown(terminal, ProfileFragment.class);
        terminal.findViewById(R.id.profile_log_out_btn).performClick();
        // Signing out finishes the terminal, clears the stored user and the server's signed-in
        // mark, and puts the login label back on the Me tab, which signIn below depends on.
        Host.waitUntil(terminal::isFinishing);
        assertNull(new UserPreferences(home).getUser());
        assertFalse(server.handler(UserHandler.class).isSignedIn(first));
        Host.waitUntil(() -> home.getString(R.string.login).equals(meName(me)));

        String second = signIn(home, me, "g-siti", "Siti").id;
        // A different subject gives a different user id, so the server keeps two separate records.
        assertNotEquals(first, second);
        assertEquals("Siti", server.handler(UserHandler.class).user(second).nickName);
    }

    @Test
    public void editingTheNameInTheProfileIsSentAndKept() throws Exception {
        HomepageActivity home = Host.home();
        MeFragment me = Host.meTab(home);
        String id = signIn(home, me, "g-umar", "Umar").id;

        me.getView().findViewById(R.id.me_user_portrait).performClick();
        TerminalActivity terminal = Host.open(Host.nextActivity(home));
        shown(terminal, ProfileFragment.class);
        terminal.findViewById(R.id.profile_name_btn).performClick();
        // Runs queued main-thread work so that the name dialog is showing before it is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText editor = findEditText(dialog);
        editor.setText("Umar Faruq");
        // The positive button only puts the new name on the profile label; nothing is sent yet.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Umar Faruq", ((TextView) terminal.findViewById(R.id.profile_name)).getText().toString());

        // The done menu item sends the change, and the wait passes once the stored user carries
        // the new name; the server then has it too.
        shadowOf(terminal).clickMenuItem(R.id.done);
        Host.waitUntil(() -> "Umar Faruq".equals(new UserPreferences(home).getUser().nickname));
        assertEquals("Umar Faruq", server.handler(UserHandler.class).user(id).nickName);
    }

    /**
     * Walks the dialog's view tree breadth-first from the decor view and returns the first
     * EditText it meets; fails the test if the dialog holds none.
     */
    private static EditText findEditText(Dialog dialog) {
        android.view.View v = dialog.getWindow().getDecorView();
        java.util.ArrayDeque<android.view.View> q = new java.util.ArrayDeque<>();
        q.add(v);
        while (!q.isEmpty()) {
            android.view.View x = q.poll();
            if (x instanceof EditText) return (EditText) x;
            if (x instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) x).getChildCount(); i++) q.add(((android.view.ViewGroup) x).getChildAt(i));
            }
        }
        throw new AssertionError("no text field");
    }

    @Test
    public void notificationsAskForSignInFirstAndLoadAfterIt() throws Exception {
        HomepageActivity home = Host.home();
        MeFragment me = Host.meTab(home);
        me.openNotifications();
        TerminalActivity terminal = Host.open(Host.nextActivity(home));
        galvinex.com.news.notification.NotificationFragment list =
                shown(terminal, galvinex.com.news.notification.NotificationFragment.class);
        int fetches = server.received("system/notification/post/fetch").size();
        // Reloading while signed out starts LoginDialogActivity, and its from extra carries the
        // notifications launcher value; 0 is only the fallback for a missing extra.
        list.reload();
        Intent toLogin = Host.nextActivity(terminal);
        assertEquals(LoginDialogActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(LoginConstants.LAUNCHER.getNotifications(), toLogin.getIntExtra("from", 0));

        Host.signInWithGoogle(Host.open(toLogin), "g-hana", "Hana");
        // After sign-in the list fetches again, and the wait passes on the first fetch request
        // whose uid is the new user's id.
        String uid = new UserPreferences(home).getUser().id;
        Host.waitUntil(() -> server.received("system/notification/post/fetch").stream()
                .anyMatch(r -> uid.equals(r.param("uid"))));
    }
}
