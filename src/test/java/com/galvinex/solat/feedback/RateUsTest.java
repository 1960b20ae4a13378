/*
 * Drives the home feed end to end against a local server that is started once for the class. It
 * backdates the install and the reading time so the rate-us card appears, taps the card's feedback
 * choice, fills in the form that opens and checks the request the server received. The steps share
 * GeneralStorage, which the test both primes and reads back, so their order matters. The card is
 * checked again only after the pause and resume that follow the backdated reading time.
 */
package com.galvinex.solat.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import com.galvinex.solat.R;
import com.galvinex.solat.storage.GeneralStorage;
import com.google.gson.JsonObject;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import galvinex.com.mplus.news.FeedNewsAdapter;
import galvinex.com.mplus.news.NewsHomeFragment;
import galvinex.com.mplus.tabs.home.HomeFragment;
import galvinex.com.news.entity.v2.NewsItem;
import localserver.FeedbackHandler;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home feed's rate-us card: its feedback choice opens the general feedback form, which posts to feedback/save. */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {
    /**
     * Shared by every test in the class, so handlers such as FeedbackHandler can still hold
     * entries from earlier runs; counts below are taken relative to a snapshot for that reason.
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

    @Test
    public void theFeedsRateUsCardOpensTheGeneralFeedbackForm() throws Exception {
        GeneralStorage storage = new GeneralStorage(RuntimeEnvironment.getApplication());
        // Stored before the home activity is built, so that activity's setup sees this flag
        // already set.
        storage.setNotFirstTime();
        // installed two days ago (the card waits 24 hours after the install)
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 2 * 24 * 3600_000L;
        Host.bindServices();
        // setup() creates, starts and resumes the activity; idling the main looper afterwards runs
        // the work it posted, including the feed load.
        ActivityController<HomepageActivity> controller = Robolectric.buildActivity(HomepageActivity.class).setup();
        ShadowLooper.idleMainLooper();
        HomepageActivity home = controller.get();
        HomeFragment tab = (HomeFragment) home.getSupportFragmentManager().getFragments().get(0);
        NewsHomeFragment feed = (NewsHomeFragment) tab.getChildFragmentManager().findFragmentById(galvinex.com.mplus.R.id.news);
        // Polls until the adapter has rows. Row 0 must not be the card yet, because startTime is
        // still recent.
        Host.waitUntil(() -> !feed.adapter.getData().isEmpty());
        assertTrue(((NewsItem) feed.adapter.getData().get(0)).type != FeedNewsAdapter.Companion.getTYPE_DIALOG_SECONDARY());

        // the user has read the feed for longer than the display gap (10 s), leaves the app and comes back
        org.robolectric.util.ReflectionHelpers.setField(feed, "startTime", System.currentTimeMillis() - 11_000L);
        // The pause/resume round trip makes the feed look at the card again. startTime is
        // backdated by 11 000 ms, and 11 s is more than the 10 s gap, so the card lands at row 0
        // and a display time is stored.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(FeedNewsAdapter.Companion.getTYPE_DIALOG_SECONDARY(), ((NewsItem) feed.adapter.getData().get(0)).type);
        assertTrue(storage.getLong("rateUsDisplayTime", -1L) > 0);

        // the card's feedback choice
        int rows = feed.adapter.getData().size();
        RecyclerView list = feed.recyclerView;
        // showRow makes the holder for position 0, the card, exist so that its negative button can
        // be clicked.
        Host.showRow(list, 0).findViewById(galvinex.com.mplus.R.id.btn_dialog_negative).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(storage.getLong("rateUsFeedback", -1L) > 0);
        // The default here is 0, so reading -1 proves that a value of -1 is actually stored,
        // meaning the card was not switched off.
        assertEquals(-1L, storage.getLong("rateUsOff", 0L));
        // The card removes itself, leaving one row fewer than before the click.
        assertEquals(rows - 1, feed.adapter.getData().size());

        // The click started the form's screen; Host.open builds an activity from that intent.
        Intent next = Host.nextScreen(home);
        Activity form = Host.open(next);
        assertTrue(Host.shownFragment((android.support.v4.app.FragmentActivity) form) instanceof JustFeedbackFragment);
        FeedbackTest.type(form, R.id.feedback_comment_tv, "please add a dark theme");
        FeedbackTest.type(form, R.id.feedback_email_tv, "reader@example.com");
        FeedbackHandler kept = server.handler(FeedbackHandler.class);
        // Snapshot of the shared handler's list, so the new feedback is the entry at index before.
        int before = kept.feedbacks.size();
        form.findViewById(R.id.btn_submit).performClick();
        Host.waitUntil(() -> kept.feedbacks.size() == before + 1);
        JsonObject sent = kept.feedbacks.get(before);
        // The posted JSON names the event and carries the comment field as remark and the email
        // field as email.
        assertEquals("feedback", sent.get("event").getAsString());
        assertEquals("please add a dark theme", sent.get("remark").getAsString());
        assertEquals("reader@example.com", sent.get("email").getAsString());

        // thanked; the time of the sent feedback is kept (the rate-us choices then offer rating only)
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // A positive feedbackSuccess time is written only once sending has succeeded.
        assertTrue(storage.getLong("feedbackSuccess", -1L) > 0);
    }
}
