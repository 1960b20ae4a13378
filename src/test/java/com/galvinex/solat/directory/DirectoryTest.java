/*
 * Opens the directory screen with a stored location and a granted fine-location permission. It
 * checks the places the local server returns as Google Maps markers, on a place's detail screen,
 * in the favourites list and in name search. The map is reached through the DirectoryFragment the
 * activity holds, and marker titles are read in the map's marker order. The detail screen's
 * buttons are checked by the intents they start, and favouriting by the DirectoryEntry row it
 * stores.
 */
package com.galvinex.solat.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.galvinex.solat.directory.entity.common.DirectoryEntry;
import com.galvinex.solat.storage.GeneralStorage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import galvinex.com.mplus.Host;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Halal restaurants and mosques near the user's place, from grid item 11; the places come from the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DirectoryTest {
    /**
     * Started once before the tests and stopped once after them; the search test also reads the
     * requests it received.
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

    /** Grid item 11 for a user in Kuala Lumpur's centre who let the app use the location. */
    private static Activity openDirectory() throws Exception {
        // The location is stored through setLastKnownLocation with false and again with true
        // before the grid item opens, so the screen finds it on start. Fine location is granted on
        // the application shadow so the permission check passes.
        galvinex.com.mplus.HomepageActivity home = Host.home();
        Location here = new Location("");
        here.setLatitude(3.1478);
        here.setLongitude(101.6953);
        new GeneralStorage(RuntimeEnvironment.getApplication()).setLastKnownLocation(here, false);
        new GeneralStorage(RuntimeEnvironment.getApplication()).setLastKnownLocation(here, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Host.openGridItem(home, 11);
    }

    /**
     * Titles come in getMarkers order, which the assertions take as nearest first.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) out.add(m.getTitle());
        return out;
    }

    /**
     * Searches the support fragment manager's current fragments and fails if none is a
     * DirectoryFragment.
     */
    private static DirectoryFragment directory(Activity activity) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DirectoryFragment) return (DirectoryFragment) f;
        }
        throw new AssertionError("no DirectoryFragment");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyPlacesByCategoryOpenTheirDetail() throws Exception {
        Activity activity = openDirectory();
        DirectoryFragment directory = directory(activity);
        // The map is created and filled asynchronously, so both the map and its first markers are
        // waited for.
        Host.waitUntil(() -> directory.getMap() != null && !directory.getMap().getMarkers().isEmpty());
        GoogleMap map = directory.getMap();
        // halal restaurants within 2 km, nearest first (not the pork noodle shop, not the satay place in Kajang)
        assertEquals(Arrays.asList("Restoran Nasi Kandar Seri Melayu", "Warung Mee Rebus Haji Wahid",
                "Kedai Roti Canai Transfer"), titles(map));

        ViewGroup circle = activity.findViewById(R.id.circleMenu);
        // The last child of the circle menu is tapped before child 1, which switches the markers
        // to mosques; the full-list assertion shows the old markers are replaced, not added to.
        circle.getChildAt(circle.getChildCount() - 1).performClick();
        circle.getChildAt(1).performClick();
        Host.waitUntil(() -> titles(map).contains("Masjid India"));
        assertEquals(Arrays.asList("Masjid India", "Masjid Jamek Sultan Abdul Samad", "Surau Al-Ikhlas"), titles(map));

        // Marker 1 of the mosque list; clicking its info window starts the detail screen.
        map.clickInfoWindow(map.getMarkers().get(1));
        Activity detail = Host.open(Host.nextActivity(activity));
        // The phone number is filled in after the details load, so its text marks the screen as
        // ready.
        Host.waitUntil(() -> text(detail, R.id.phone).equals("+60 3-2691 0011"));
        assertEquals("Masjid Jamek Sultan Abdul Samad", text(detail, R.id.title));
        assertEquals("Jalan Tun Perak, Kuala Lumpur, Malaysia", text(detail, R.id.address));
        ViewPager gallery = detail.findViewById(R.id.gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        // The gallery pages match the place's two photos, and the server side shows a photo
        // request carrying the first photo's reference.
        Host.waitUntil(() -> server.received("maps/api/place/photo").stream()
                .anyMatch(r -> r.query.contains("photoreference=pl-masjid-jamek-photo-1")));

        // The book button starts ACTION_DIAL with a tel: URI, opening the dialler without placing
        // the call.
        detail.findViewById(R.id.book_btn).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+60 3-2691 0011", call.getDataString());
        detail.findViewById(R.id.route_btn).performClick();
        Intent route = shadowOf(detail).getNextStartedActivity();
        // Only the start of the coordinates is fixed, so the later digits of the place's position
        // may differ.
        assertTrue(route.getDataString(), route.getDataString().startsWith("google.navigation:q=3.14"));
        detail.findViewById(R.id.share_btn).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        // Share starts a chooser; the shared intent is its EXTRA_INTENT, and its text is the
        // place's map link.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://maps.example/place/pl-masjid-jamek", shared.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.fav_btn).performClick();
        // Favouriting stores one DirectoryEntry, keyed by the place id and flagged as favourite.
        DirectoryEntry saved = new Select().from(DirectoryEntry.class).executeSingle();
        assertEquals("pl-masjid-jamek", saved.placeId);
        assertTrue(saved.isFavourite);

        // the favourites button of the menu lists it
        activity.findViewById(R.id.btn_fav).performClick();
        Activity favourites = Host.open(Host.nextActivity(activity));
        RecyclerView list = favourites.findViewById(R.id.recyclerView);
        Host.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Masjid Jamek Sultan Abdul Samad", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    /** Types into the search box and pauses as a user does: the panel searches once typing stopped for 380 ms by the clock. */
    private static void type(Activity activity, String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.menu_search_input)).setText(text);
        // The real thread and the looper clock both move 400 ms, past the 380 ms pause, so the
        // delayed search runs however the pause is measured.
        Thread.sleep(400);
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void searchByNameOpensThePlace() throws Exception {
        Activity activity = openDirectory();
        // The search panel opens after a delay, so the looper is advanced before typing.
        activity.findViewById(R.id.menu_btn).performClick();
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        type(activity, "masjid");
        RecyclerView results = activity.findViewById(R.id.search_result_recycler);
        // Three results match the query; each title joins the place name with its address.
        Host.waitUntil(() -> results.getChildCount() == 3);
        assertEquals("Masjid India, Jalan Masjid India, Kuala Lumpur",
                ((TextView) results.getChildAt(0).findViewById(R.id.title)).getText().toString());

        results.getChildAt(0).performClick();
        Activity detail = Host.open(Host.nextActivity(activity));
        Host.waitUntil(() -> text(detail, R.id.title).equals("Masjid India"));

        // A query with no match shows the empty view and leaves the adapter with no items.
        type(activity, "sushi");
        Host.waitUntil(() -> activity.findViewById(R.id.search_result_nothing).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
