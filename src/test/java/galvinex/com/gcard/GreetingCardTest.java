/*
 * Drives the greeting card editor against the local server with native graphics, so saved bitmaps
 * hold real pixels. device() mounts shared storage, binds the font downloader's service
 * in-process, grants permissions and registers a gallery for image GET_CONTENT. openEditor goes
 * from the home grid through the photo chooser, returning a generated blue PNG as the picked
 * photo. The main test adds a frame, a dragged sticker and typed text, saves, then checks the
 * PNG's pixels and the share intent. Two shorter tests cover a chooser recreated during picking
 * and the lock icons of StickerAdapter.
 */
package galvinex.com.gcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.activeandroid.query.Select;
import com.liulishuo.filedownloader.services.FileDownloadService;
import galvinex.com.gcard.menu.MenuFragment;
import galvinex.com.gcard.menu.sticker.StickerAdapter;
import galvinex.com.gcard.menu.sticker.entity.GCardItem;
import galvinex.com.gcard.menu.text.TextMenuFragment;
import galvinex.com.mplus.Host;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import sticker.DrawableSticker;
import sticker.Sticker;
import sticker.StickerView;
import sticker.TextSticker;

/** Greeting cards (grid item 12): photo, frame, stickers, text, saved to a PNG and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreetingCardTest {
    /**
     * Shared by all tests in the class; its received() log lets tests check which files were
     * downloaded.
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
     * Runs before each test, so every test starts with the same storage, permissions, service
     * binding and gallery.
     */
    @Before
    public void device() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the device's shared storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // and its public folders lie under its root, as on a device
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                app.getCacheDir().getParentFile().getParentFile().toPath());
        // the font downloader's service hands its binder to whoever binds it, as Android does
        Intent downloads = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service is created once per test, and its onBind binder is registered for this
        // intent so that bindService hands it over.
        FileDownloadService service = org.robolectric.Robolectric.buildService(
                FileDownloadService.SeparateProcessService.class, downloads).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(downloads,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(downloads));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // This gallery's filter matches GET_CONTENT with the openable and default categories and
        // any image type, so the chooser's pick intent resolves. The checked MIME exception is
        // rethrown as an AssertionError.
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }

    /**
     * A 200 x 300 PNG filled with rgb(20, 60, 200); that colour is later looked for in the saved
     * card.
     */
    static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bmp = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(20, 60, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Measures and lays out the decor view at exactly 480 x 800 and idles, so list cells and
     * stickers have the positions and sizes that touches and findViewByPosition need.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lays out first so the cell exists, then sends DOWN and UP at its centre 10 ms apart through
     * the list's own touch dispatch. A null cell fails the test with its position.
     */
    static void tapItem(Activity activity, RecyclerView list, int position) {
        layout(activity);
        View cell = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("no cell " + position, cell);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches only the activity's top-level fragments, unlike the recursive search of the
     * collections tests.
     */
    static GreetingCardFragment card(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof GreetingCardFragment) return (GreetingCardFragment) f;
        }
        throw new AssertionError("no greeting card");
    }

    /** From the home screen through the photo chooser to the card editor. */
    static Activity openEditor() throws Exception {
        // Item 0 of the chooser's dialog is the gallery. Its GET_CONTENT request is answered with
        // the generated photo's file uri, after which the chooser must be finishing and must have
        // started the editor.
        Activity chooser = Host.openGridItem(Host.home(), 12);
        assertTrue(chooser instanceof ImageChooseActivity);
        AlertDialog choose = ((ImageChooseActivity) chooser).getDialog();
        assertTrue(choose.isShowing());
        choose.getListView().performItemClick(null, 0, 0); // the gallery
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        assertTrue(chooser.isFinishing());
        Intent editor = Host.nextActivity(chooser);
        return Host.open(editor);
    }

    @Test
    public void aPhotoChosenAfterTheChooserWasRecreatedIsTaken() throws Exception {
        // gridItem returns the controller, which the test needs in order to recreate the activity.
        org.robolectric.android.controller.ActivityController<? extends Activity> chooser = Host.gridItem(Host.home(), 12);
        ((ImageChooseActivity) chooser.get()).getDialog().getListView().performItemClick(null, 0, 0); // the gallery
        assertNotNull(shadowOf(chooser.get()).getNextStartedActivityForResult());
        chooser.recreate(); // Android reclaims the chooser while the gallery shows
        ((ImageChooseActivity) chooser.get()).onActivityResult(3111, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        assertTrue(chooser.get().isFinishing());
    }

    @Test
    public void cardWithFrameStickerAndTextIsSavedAsPngAndShared() throws Exception {
        Activity editor = openEditor();
        GreetingCardFragment card = card(editor);
        // the cards and fonts came from the server while the chooser showed
        Host.waitUntil(() -> new Select().from(GCardItem.class).execute().size() == 5);
        Host.waitUntil(() -> new GCardPrefs(editor).getItems().length == 1);
        ImageView photo = editor.findViewById(R.id.photoView);
        Host.waitUntil(() -> photo.getDrawable() != null);
        assertTrue(card.getSecondaryMenu() instanceof MenuFragment);

        // a frame from the server: the empty frame first, then the free ones
        editor.findViewById(R.id.btn_frame).performClick();
        RecyclerView frames = card.getSecondaryMenu().getView().findViewById(R.id.recyclerView);
        // Two frames: the empty frame at 0 and the free one at 1. Tapping position 1 must fetch
        // frame_gold.png, which the server's request log confirms.
        assertEquals(2, frames.getAdapter().getItemCount());
        tapItem(editor, frames, 1);
        ImageView frame = editor.findViewById(R.id.frameView);
        Host.waitUntil(() -> frame.getDrawable() != null && editor.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertTrue(server.received().stream().anyMatch(r -> r.path.equals("greetingcard/images/frame_gold.png")));

        // a sticker of the "Eid" kind (the only kind with free stickers)
        card.getSecondaryMenu().getView().findViewById(R.id.btn_back).performClick();
        editor.findViewById(R.id.btn_sticker).performClick();
        RecyclerView kinds = card.getSecondaryMenu().getView().findViewById(R.id.recyclerView);
        // One sticker kind, holding two stickers; tapping the first adds a DrawableSticker to the
        // card.
        assertEquals(1, kinds.getAdapter().getItemCount());
        tapItem(editor, kinds, 0);
        RecyclerView stickers = card.getSecondaryMenu().getView().findViewById(R.id.recyclerView);
        assertEquals(2, stickers.getAdapter().getItemCount());
        tapItem(editor, stickers, 0);
        StickerView stickerView = card.getStickerView();
        // Each poll re-lays out the editor before counting the stickers.
        Host.waitUntil(() -> { layout(editor); return stickerView.getStickers().size() == 1; });
        Sticker star = stickerView.getStickers().get(0);
        assertTrue(star instanceof DrawableSticker);

        // the user drags the sticker 60 px to the right
        float[] centre = star.getMappedCenter();
        long t = SystemClock.uptimeMillis();
        stickerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        stickerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, centre[0] + 60, centre[1], 0));
        stickerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, centre[0] + 60, centre[1], 0));
        assertEquals(centre[0] + 60, star.getMappedCenter()[0], 0.5f);

        // back to the sticker kinds, back to the main menu
        card.getSecondaryMenu().getView().findViewById(R.id.btn_back).performClick();
        assertTrue(card.getSecondaryMenu() instanceof galvinex.com.gcard.menu.SubTypeMenuFragment);
        card.getSecondaryMenu().getView().findViewById(R.id.btn_back).performClick();

        // a text: the text menu adds one, the font menu lists the downloaded font
        editor.findViewById(R.id.btn_text).performClick();
        assertTrue(card.getSecondaryMenu() instanceof TextMenuFragment);
        // Opening the text menu adds a TextSticker as the second sticker.
        Host.waitUntil(() -> { layout(editor); return stickerView.getStickers().size() == 2; });
        assertTrue(stickerView.getStickers().get(1) instanceof TextSticker);
        editor.findViewById(R.id.btn_font).performClick();
        LinearLayout fonts = editor.findViewById(R.id.textGroup);
        // Two font entries; the test waits for the second to get a tag, then checks the download
        // of that font.
        assertEquals(2, fonts.getChildCount());
        Host.waitUntil(() -> fonts.getChildAt(1).getTag() != null);
        assertTrue(server.received().stream().anyMatch(r -> r.path.equals("greetingcard/fonts/DejaVuSansMono-Oblique.ttf")));
        fonts.getChildAt(1).performClick();
        // the user types the card's words: the keyboard's text, a delete and a key
        TextSticker words = (TextSticker) stickerView.getStickers().get(1);
        // The sticker view must hold focus to take input. Committing "Eid Mubarax", deleting one
        // character and typing k leaves "Eid Mubarak".
        assertTrue(stickerView.isFocused());
        stickerView.onCreateInputConnection(new EditorInfo()).commitText("Eid Mubarax", 1);
        stickerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        stickerView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
        assertEquals("Eid Mubarak", words.getText());
        // The text's bounds are taken now and used for the pixel check after saving.
        RectF area = words.getMappedBounds();

        // save: the card with its watermark goes into a PNG, and the share screen opens
        layout(editor);
        shadowOf(editor).clickMenuItem(R.id.gcard_save);
        Intent share = Host.nextActivity(editor);
        // Saving finishes the editor and starts the share screen, which opens from that intent.
        assertTrue(editor.isFinishing());
        Activity shareScreen = Host.open(share);
        File png = findSavedPng();
        Bitmap result = BitmapFactory.decodeFile(png.getPath());
        assertNotNull(result);
        // At the middle column, a third of the way down, the card shows the photo's blue.
        assertEquals(Color.rgb(20, 60, 200), result.getPixel(result.getWidth() / 2, result.getHeight() / 3));
        // the watermark sits in the bottom-right corner, over the frame
        assertEquals(Color.rgb(166, 155, 127), result.getPixel(result.getWidth() - 16, result.getHeight() - 16));
        // the typed words are drawn where the text sticker sits: dark pixels over the blue photo
        int dark = 0;
        for (int x = (int) area.left; x < area.right; x++) {
            for (int y = (int) area.top; y < area.bottom; y++) {
                int c = result.getPixel(x, y);
                dark += Color.red(c) + Color.green(c) + Color.blue(c) < 150 ? 1 : 0;
            }
        }
        assertTrue("no words drawn", dark > 200);

        shareScreen.findViewById(R.id.share_more).performClick();
        Intent chooser = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent. Its stream uri must use the content scheme with the
        // authority package name + ".provider".
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(shareScreen.getPackageName() + ".provider", stream.getAuthority());
    }

    /**
     * Lists the .png files in the download directory, sorts them by path and returns the last one.
     * No PNG, or an unreadable directory, fails the test.
     */
    static File findSavedPng() {
        File dir = new File(GreetingCardHelper.Companion.getDownloadDir());
        File[] pngs = dir.listFiles((d, name) -> name.endsWith(".png"));
        assertNotNull(pngs);
        assertTrue(pngs.length > 0);
        Arrays.sort(pngs);
        return pngs[pngs.length - 1];
    }

    @Test
    public void lockedStickersShowTheirLockUntilATrialIsHeld() throws Exception {
        // Only the heart sticker is set to one-time mode; the flower keeps its default mode.
        GCardItem paid = new GCardItem("assets://stickers/heart.png", GCardItem.TYPE_STICKER);
        paid.setMode(GCardItem.Companion.getMODE_ONE_TIME());
        GCardItem free = new GCardItem("assets://stickers/flower.png", GCardItem.TYPE_STICKER);
        // The activity is built but not created; it serves only as the context for the list and
        // the adapter.
        Activity host = org.robolectric.Robolectric.buildActivity(ImageChooseActivity.class).get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(host));
        list.setAdapter(new StickerAdapter(host, Arrays.asList(paid, free), false));
        // Measuring and laying out by hand creates the two cells whose locker views are then
        // checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.locker).getVisibility());
        assertFalse(list.getChildAt(1).findViewById(R.id.locker).getVisibility() == View.VISIBLE);
        // a trial held unlocks them
        list.setAdapter(new StickerAdapter(host, Arrays.asList(paid, free), true));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertFalse(list.getChildAt(0).findViewById(R.id.locker).getVisibility() == View.VISIBLE);
    }
}
