/*
 * Exercises the Qibla screen with fake sensors, stored or pushed locations and a local server. A
 * stored location yields a bearing and distance, and accelerometer and magnetometer events turn
 * the compass group. A later location update turns the pointer, and a missing or denied location
 * gives a failure toast. Skins fetched from the server can be chosen and drawn. device() gives
 * every test its sensors and a granted location permission, while the server and its request log
 * are shared by the class.
 */
package com.galvinex.solat.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import com.galvinex.solat.common.service.BasePrayTimeService;
import com.galvinex.solat.storage.GeneralStorage;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.Host;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** The Qibla screen (grid item 2): bearing and distance to the Kaaba, the compass needle, its skins. */
@RunWith(RobolectricTestRunner.class)
public class QiblaTest {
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
     * Set by device() before each test; feed() uses it to find the default sensors and deliver
     * events.
     */
    private SensorManager sensors;

    @Before
    public void device() {
        Context app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensor types are added so that getDefaultSensor in feed() finds them and the screen
        // has both to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // Granted by default; deniedPermissionSaysTheLocationFailed denies it for its own run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Saves the coordinates through GeneralStorage as the last known location, so the screen opens
     * with a location already present.
     */
    private static void storeLocation(double lat, double lng) {
        Location kl = new Location("");
        kl.setLatitude(lat);
        kl.setLongitude(lng);
        new GeneralStorage(RuntimeEnvironment.getApplication()).setLastKnownLocation(kl, false);
    }

    /**
     * Builds one event with the three axis values for the default sensor of that type and sends it
     * to that sensor's registered listeners.
     */
    private void feed(int type, float x, float y, float z) {
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), new float[] {x, y, z}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    @Test
    public void gridItemShowsBearingAndDistanceAndTheNeedleFollowsTheSensors() throws Exception {
        storeLocation(3.139, 101.6869); // Kuala Lumpur
        HomepageActivity home = Host.home();
        Activity qibla = Host.openGridItem(home, 2);

        // For the Kuala Lumpur coordinates, the bearing text and the end of the title both show
        // 292°.
        assertEquals("292°", ((TextView) qibla.findViewById(R.id.qiblat_direction)).getText().toString());
        assertTrue(qibla.getTitle().toString().endsWith(": 292°"));
        String distance = ((TextView) qibla.findViewById(R.id.qiblat_distance)).getText().toString();
        // The whole distance text is the failure message, so a mismatch shows what was displayed.
        assertTrue(distance, distance.contains("6973km"));

        // the device lies flat, its top pointing east: the needle's group turns back by 90°
        for (int i = 0; i < 5; i++) {
            // Gravity along +z means the device lies flat. With the field at x = -30 and z = -40,
            // the horizontal field points along -x, so north is to the device's left and its top
            // faces east.
            feed(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
            feed(Sensor.TYPE_MAGNETIC_FIELD, -30f, 0f, -40f);
        }
        // Five pairs are fed before checking, and a 1° tolerance is allowed.
        assertEquals(-90f, qibla.findViewById(R.id.compass_groupview).getRotation(), 1f);
        // top pointing north
        for (int i = 0; i < 200; i++) {
            feed(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
            // The horizontal field now points along +y, so north lies straight ahead of the top
            // edge.
            feed(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f);
        }
        float r = qibla.findViewById(R.id.compass_groupview).getRotation();
        // 0° and -360° are the same heading, so either is accepted within 2°.
        assertTrue("rotation " + r, Math.abs(r) < 2f || Math.abs(r + 360f) < 2f);
    }

    /** The device moves while the screen is open: the pointer turns to the new bearing. */
    @Test
    public void pointerTurnsToTheNewBearingAfterAMove() throws Exception {
        storeLocation(3.139, 101.6869); // Kuala Lumpur
        // Bound before opening, because this test moves the device with Host.locate while the
        // screen is open.
        Host.bindServices();
        Activity qibla = Host.openGridItem(Host.home(), 2);
        // Idling 2 s after opening, and again after the move, lets the screen settle on each
        // location.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Host.locate(51.5074, -0.1278); // London
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals("118°", ((TextView) qibla.findViewById(R.id.qiblat_direction)).getText().toString());
        // The pointer view is rotated to the same 118° as the text, within 1°.
        assertEquals(118f, qibla.findViewById(R.id.compass_pointer).getRotation(), 1f);
    }

    @Test
    public void withoutLocationTheScreenAsksTheServiceAndSaysWhenNoneComes() throws Exception {
        Host.bindServices();
        HomepageActivity home = Host.home();
        Activity qibla = Host.openGridItem(home, 2);

        Intent started;
        // Skips started services until one names BasePrayTimeService as its component, or none are
        // left; a null result then fails assertNotNull.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && (started.getComponent() == null
                || !BasePrayTimeService.class.getName().equals(started.getComponent().getClassName())));
        assertNotNull(started);
        // With no stored location the bearing text stays empty while the service is asked.
        assertEquals("", ((TextView) qibla.findViewById(R.id.qiblat_direction)).getText().toString());
        // After 5 s with no location arriving, the latest toast is the loading-failure message.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(qibla.getString(R.string.loading_location_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionSaysTheLocationFailed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomepageActivity home = Host.home();
        Activity qibla = Host.openGridItem(home, 2);
        // the user answers the permission request with "deny"
        android.support.v4.app.Fragment fragment = ((android.support.v4.app.FragmentActivity) qibla)
                .getSupportFragmentManager().getFragments().get(0);
        // Calls the first fragment's callback directly with request code 1 and a denied result, as
        // the system would after the user refuses.
        fragment.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(qibla.getString(R.string.loading_location_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenSkinFromTheServerShowsWhenTheScreenReturns() throws Exception {
        storeLocation(3.139, 101.6869);
        HomepageActivity home = Host.home();
        // gridItem returns the controller rather than only the activity, so the screen can later
        // be paused and resumed.
        ActivityController<? extends Activity> controller = Host.gridItem(home, 2);
        Activity qibla = controller.get();
        // the skins the server holds become rows of QiblatTheme
        Host.waitUntil(() -> new Select().from(QiblatTheme.class).execute().size() == 2);
        // With no stored date the first request sends lastModifiedDate 0; whitespace is stripped
        // before comparing the body.
        assertEquals("{\"lastModifiedDate\":0}", server.received("prayer/qiblat").get(0).body.replaceAll("\\s", ""));
        // The date from the server's reply is stored for the next request.
        assertEquals(1710000000000L, new GeneralStorage(qibla).getLastModifiedDateQiblat().longValue());

        shadowOf(qibla).clickMenuItem(R.id.qiblat_theme);
        Activity themes = Host.open(Host.nextActivity(qibla));
        RecyclerView grid = themes.findViewById(R.id.recyclerView);
        // The grid holds three items while two QiblatTheme rows exist; position 2 is the gold
        // skin.
        assertEquals(3, grid.getAdapter().getItemCount());
        // The 2000 px height makes position 2 laid out, so that it has a holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder gold = grid.findViewHolderForAdapterPosition(2);
        assertNotNull(gold);
        gold.itemView.findViewById(R.id.compass_base).performClick();
        // Choosing a skin finishes the themes screen and makes that skin the selected theme.
        assertTrue(themes.isFinishing());
        QiblatTheme selected = QiblatUtils.getSelectedTheme();
        assertTrue(selected.baseUrl, selected.baseUrl.endsWith("prayer/qiblat/gold_base.png"));

        // On resume the Qibla screen requests the selected skin's base and pointer images from the
        // server; the base image then receives a drawable.
        controller.pause().resume();
        ImageView base = qibla.findViewById(R.id.compass_base);
        Host.waitUntil(() -> !server.received("prayer/qiblat/gold_base.png").isEmpty()
                && !server.received("prayer/qiblat/gold_pointer.png").isEmpty());
        Host.waitUntil(() -> base.getDrawable() != null);
    }

    @Test
    public void aKnownDateFetchesOnlyNewerSkins() throws Exception {
        storeLocation(3.139, 101.6869);
        // With a stored date, the reply holds only the gold skin, so exactly one QiblatTheme row
        // is saved.
        new GeneralStorage(RuntimeEnvironment.getApplication()).setLastModifiedDateQiblat(1700000000000L);
        Host.openGridItem(Host.home(), 2);
        Host.waitUntil(() -> new Select().from(QiblatTheme.class).execute().size() == 1);
        assertTrue(new Select().from(QiblatTheme.class).<QiblatTheme>executeSingle().baseUrl.endsWith("gold_base.png"));
        // The selected theme's id is null, so the fetched skin has not become the selection.
        assertFalse(QiblatUtils.getSelectedTheme().getAAId() != null);
    }
}
