/*
 * Fills and submits the feedback forms for the Qibla, prayer-time and verse screens, and checks
 * what the local server's FeedbackHandler records. Each form is started through its fragment's
 * Companion.start from a host screen and opened through Host. Helpers type through the form's
 * comment overlay, tap a RecyclerView cell with a touch pair, register an image picker and write a
 * PNG to pick. A submit uploads the screenshots first and then posts the form as JSON; since
 * FeedbackHandler's feedbacks and uploads lists are shared across tests, tests compare counts
 * taken before and after. NATIVE graphics mode gives real bitmap pixels and PNG encoding.
 */
package com.galvinex.solat.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.galvinex.solat.R;
import com.google.gson.JsonObject;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import java.io.File;
import java.io.FileOutputStream;
import localserver.FeedbackHandler;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Feedback forms: comment, e-mail, screenshots uploaded, the form posted to feedback/save, the thanks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The Qibla screen, with a stored location (the form is entered from it). */
    static Activity qiblaScreen() throws Exception {
        // The location is stored and fine location granted before the grid item opens; grid item 2
        // is the Qibla screen.
        android.location.Location here = new android.location.Location("");
        here.setLatitude(3.139);
        here.setLongitude(101.6869);
        new com.galvinex.solat.storage.GeneralStorage(RuntimeEnvironment.getApplication()).setLastKnownLocation(here, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        return Host.openGridItem(Host.home(), 2);
    }

    /** Types into one of the form's fields the way the user does: tap it, type in the overlay, close it. */
    static void type(Activity form, int field, String text) {
        // Whichever field is tapped, the same overlay opens. The text goes into its one input, and
        // closing the overlay hands the text to the tapped field.
        form.findViewById(field).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.group_comment).getVisibility());
        ((EditText) form.findViewById(R.id.feedback_comment_input)).setText(text);
        form.findViewById(R.id.feedback_comment_hide_btn).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.group_comment).getVisibility());
    }

    static void tap(RecyclerView list, int position) {
        // The list is measured 480 wide with unbounded height and laid out at that size so its
        // cells exist and have positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View cell = list.getLayoutManager().findViewByPosition(position);
        // The centre of the cell, in the list's own coordinates, where both touch events land.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 10 ms apart, reach the list's touch handling as one
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A gallery the chooser can open, as the device has. */
    public static void installGallery() {
        // Registers an activity with an ACTION_GET_CONTENT filter for image types, so resolving
        // the form's pick intent finds a target.
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // An invalid type here would be a setup error, so it is raised as an assertion
            // failure.
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }

    public static File picture() throws Exception {
        // A 60 by 90 PNG filled with one colour, written to the cache directory and overwritten on
        // each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bmp = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff2266aa);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void qiblaFeedbackUploadsItsScreenshotsAndPostsTheForm() throws Exception {
        installGallery();
        Activity qibla = qiblaScreen();
        // the Qibla screen hands its compass picture and its reading to the form
        Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The second argument becomes the form's screenshot, and the JSON string is posted back
        // under detail.
        QiblaFeedbackFragment.Companion.start(qibla, shot, "{\"rotation\":\"292°\",\"location\":\"3.139,101.6869\"}");
        Activity form = Host.open(Host.nextActivity(qibla));

        RecyclerView shots = form.findViewById(R.id.recyclerView);
        assertEquals(2, shots.getAdapter().getItemCount()); // the screenshot, then "add"
        // Cell 1 is the add cell; tapping it starts the picker for a result.
        tap(shots, 1);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The result carries the picked file's URI. The list grows to three cells and the hint
        // hides.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        Host.waitUntil(() -> shots.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, form.findViewById(R.id.layout_hint).getVisibility());

        type(form, R.id.feedback_comment_tv, "the needle points west");
        type(form, R.id.feedback_email_tv, "user@example.com");
        FeedbackHandler kept = server.handler(FeedbackHandler.class);
        // The handler is shared by all tests, so the count is taken before this submit.
        int before = kept.feedbacks.size();
        form.findViewById(R.id.btn_submit).performClick();
        Host.waitUntil(() -> kept.feedbacks.size() == before + 1);
        // The thanks dialog appears once the post has been made.
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        JsonObject sent = kept.feedbacks.get(before);
        assertEquals("qiblat", sent.get("event").getAsString());
        assertEquals("292°", sent.getAsJsonObject("detail").get("rotation").getAsString());
        assertEquals("3.139,101.6869", sent.getAsJsonObject("detail").get("location").getAsString());
        assertEquals("the needle points west", sent.get("remark").getAsString());
        assertEquals("user@example.com", sent.get("email").getAsString());
        // Two images are posted: the Qibla screenshot and the picked file.
        assertEquals(2, sent.getAsJsonArray("images").size());
        int uploaded = kept.uploads.size();
        // The last upload is the screenshot. The second image URL ends with the upload count, so
        // the server numbers uploads in arrival order.
        assertEquals("screenshot.png", kept.uploads.get(uploaded - 1).fileName);
        assertTrue(sent.getAsJsonArray("images").get(1).getAsString().endsWith("feedback/upload/" + uploaded + ".png"));

        Dialog thanks = ShadowDialog.getLatestDialog();
        ((AlertDialog) thanks).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's positive button closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void aFailedUploadSendsNothingAndAnInvalidEmailStopsTheForm() throws Exception {
        Activity qibla = qiblaScreen();
        QiblaFeedbackFragment.Companion.start(qibla, Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), "{}");
        Activity form = Host.open(Host.nextActivity(qibla));
        FeedbackHandler kept = server.handler(FeedbackHandler.class);
        int saved = kept.feedbacks.size();

        // uploadUrl is static and outlives this test, so the original value is restored in
        // finally.
        String url = BaseScreenshotFbFragment.uploadUrl;
        BaseScreenshotFbFragment.uploadUrl = server.url() + "feedback/upload-gone";
        try {
            form.findViewById(R.id.btn_submit).performClick();
            // The request reaches the missing path, then the failure toast shows.
            Host.waitUntil(() -> !server.received("feedback/upload-gone").isEmpty());
            Host.waitUntil(() -> form.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BaseScreenshotFbFragment.uploadUrl = url;
        }
        // A failed upload posts no form.
        assertEquals(saved, kept.feedbacks.size());

        // the screenshots upload first; the e-mail is checked before the form is posted
        int uploads = kept.uploads.size();
        // The screenshot uploads again, which adds one upload, and then the e-mail check stops the
        // form: nothing is posted and the form stays open.
        type(form, R.id.feedback_email_tv, "not-an-address");
        form.findViewById(R.id.btn_submit).performClick();
        Host.waitUntil(() -> form.getString(R.string.not_valid_email).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(uploads + 1, kept.uploads.size());
        assertEquals(saved, kept.feedbacks.size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void aSignedInUsersFormKeepsItsUploadedScreenshots() throws Exception {
        HomepageActivity home = Host.home();
        // Signs in through the account test's helper and keeps the user id the server gave.
        String uid = galvinex.com.mplus.AccountTest.signIn(home, Host.meTab(home), "g-hana", "Hana").id;
        Activity qibla = qiblaScreen();
        QiblaFeedbackFragment.Companion.start(qibla, Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), "{}");
        Activity form = Host.open(Host.nextActivity(qibla));
        FeedbackHandler kept = server.handler(FeedbackHandler.class);
        int before = kept.feedbacks.size();
        form.findViewById(R.id.btn_submit).performClick();
        Host.waitUntil(() -> kept.feedbacks.size() == before + 1);
        JsonObject sent = kept.feedbacks.get(before);
        // The posted uId is the signed-in user's id.
        assertEquals(uid, sent.get("uId").getAsString());
        assertEquals(1, sent.getAsJsonArray("images").size()); // the account is looked up after the upload
    }

    @Test
    public void prayerTimeFeedbackSendsTheCheckedTimes() throws Exception {
        // Three times stored under today's key, so the form lists all three.
        String today = unnamed.TimeUtil.todayDateKey();
        new com.galvinex.solat.home.entity.PrayTimeEntity(today, "subuh", "05:50").save();
        new com.galvinex.solat.home.entity.PrayTimeEntity(today, "zohor", "13:05").save();
        new com.galvinex.solat.home.entity.PrayTimeEntity(today, "asar", "16:20").save();
        HomepageActivity home = Host.home();
        // the prayer-time board's report button hands over the time it shows
        PrayTimeFeedbackFragment.Companion.start(home, "zohor");
        Activity form = Host.open(Host.nextActivity(home));
        RecyclerView times = form.findViewById(R.id.recyclerView);
        // Laid out by hand so the rows exist for findViewHolderForAdapterPosition.
        times.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        times.layout(0, 0, 480, times.getMeasuredHeight());
        assertEquals(3, times.getAdapter().getItemCount());
        // the user also ticks the first row
        times.findViewHolderForAdapterPosition(0).itemView.performClick();
        type(form, R.id.feedback_comment_tv, "times are late");

        FeedbackHandler kept = server.handler(FeedbackHandler.class);
        int before = kept.feedbacks.size();
        form.findViewById(R.id.btn_submit).performClick();
        Host.waitUntil(() -> kept.feedbacks.size() == before + 1);
        JsonObject sent = kept.feedbacks.get(before);
        assertEquals("praytime", sent.get("event").getAsString());
        java.util.Set<String> checked = new java.util.HashSet<>();
        sent.getAsJsonObject("detail").getAsJsonArray("praytime").forEach(e -> checked.add(e.getAsString()));
        // The handed-over time starts out checked and row 0 was ticked, so two name,time entries
        // are sent; the set ignores their order.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("subuh,05:50", "zohor,13:05")), checked);
        assertEquals("times are late", sent.get("remark").getAsString());
        // With no screenshot, the post carries no images key.
        assertFalse(sent.has("images"));
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void verseFeedbackNamesTheVerse() throws Exception {
        // The saved title row supplies the chapter name the form shows; the verse itself is not
        // saved.
        com.galvinex.solat.quran.entity.QuranTitleItem title = new com.galvinex.solat.quran.entity.QuranTitleItem();
        title.chapter = 2;
        title.romajiTitleText = "Al-Baqarah";
        title.save();
        com.galvinex.solat.quran.entity.QuranItem verse = new com.galvinex.solat.quran.entity.QuranItem();
        verse.chapter = 2;
        verse.verse = 255;
        verse.arabicText = "\u0627\u0644\u0644\u0647";
        verse.translateText = "Allah";
        HomepageActivity home = Host.home();
        // the verse row's feedback button opens the form with its verse
        QuranFeedbackFragment.Companion.start(home, verse);
        Activity form = Host.open(Host.nextActivity(home));
        assertEquals("Al-Baqarah", ((TextView) form.findViewById(R.id.fb_quran_chapter_tv)).getText().toString());
        assertEquals("Allah", ((TextView) form.findViewById(R.id.fb_quran_translate_tv)).getText().toString());
        type(form, R.id.feedback_comment_tv, "typo in the translation");

        FeedbackHandler kept = server.handler(FeedbackHandler.class);
        int before = kept.feedbacks.size();
        form.findViewById(R.id.btn_submit).performClick();
        Host.waitUntil(() -> kept.feedbacks.size() == before + 1);
        JsonObject sent = kept.feedbacks.get(before);
        assertEquals("quran", sent.get("event").getAsString());
        // The verse is sent as chapter and verse joined by a hyphen.
        assertEquals("2-255", sent.getAsJsonObject("detail").get("verse").getAsString());
        assertFalse(sent.has("images"));
    }
}
