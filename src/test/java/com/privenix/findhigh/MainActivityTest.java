/*
 * Drives MainActivity under Robolectric through its pressure readout, offset calibration, wear
 * switch, interstitial ad, map with elevation lookup, and location permissions. Each test first
 * seeds what the screen reads while it starts: PreferenceStore keys, a sticky battery broadcast, a
 * fake pressure sensor, granted permissions or a local ElevationServer. It then launches the
 * screen and asserts on view text or on what the shadows recorded. AsyncTasks run inline and the
 * main looper is idled after each event, so background results have reached the views before the
 * asserts run.
 */
package com.privenix.findhigh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c;

import elevation.ElevationServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes to the preferences that the activity reads, so values stored here before launch are
     * what the screen starts with.
     */
    private final PreferenceStore store = new PreferenceStore(app);
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Stays null until addPressureSensor runs; tests that skip it launch on a device with no
     * pressure sensor.
     */
    private Sensor pressure;

    @Before
    public void runTasksInline() {
        // Runs each AsyncTask's background work on the calling thread, so only its posted result
        // still waits for the main looper to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void addPressureSensor() {
        pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        // This has to happen before launch, because the screen checks for the sensor while it
        // starts (see withoutPressureSensorTheControlsAreDisabled).
        shadowOf(sensorManager).addSensor(pressure);
    }

    /**
     * Also used by WearTest. It delivers one reading of hpa to every registered listener, then
     * idles the main looper so that whatever the listeners post has reached the views.
     */
    static void sendPressure(SensorManager sensorManager, Sensor sensor, float hpa) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{hpa}).setTimestamp(1).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views and listeners are live when the test gets it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the screen finished itself and started a fresh MainActivity, then brings up that
     * intent; a saved change only appears on this new screen.
     */
    private MainActivity restarted(MainActivity activity) {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensScreenWithSavedOffsetAndWearMode() throws Exception {
        // The key c holds the offset as text and aw holds the wear mode; both are written before
        // launch so the screen shows them as it starts.
        store.writeString("c", "7");
        store.writeBoolean("aw", true);
        // Launching through the launcher intent, not by naming MainActivity, also checks that the
        // launcher reaches this screen.
        Activity activity = Launch.open();

        assertEquals("7", text(activity, R.id.calibrate_et));
        assertTrue(((Switch) activity.findViewById(R.id.awSwitch)).isChecked());
        // Read through the framework fragment manager, because the map fragment here is a
        // framework Fragment.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        // With aw true, launching alone starts the data service.
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pressureReadingShowsHpaAndAltitudeWithBatteryTemperatureAndOffset() {
        // Sent before launch, so the battery intent is already sticky when the screen starts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287));
        store.writeString("c", "10");
        addPressureSensor();
        MainActivity activity = launch();

        sendPressure(sensorManager, pressure, 900.4f);
        // 900.4 hPa shows as 900.
        assertEquals("900", text(activity, R.id.hpa));
        assertEquals("1065", text(activity, R.id.tv1)); // 1055.38 m at 27.7 °C, plus 10
        assertEquals("meters", text(activity, R.id.mTV));
    }

    @Test
    public void withoutPressureSensorTheControlsAreDisabled() {
        MainActivity activity = launch();

        assertEquals(app.getString(R.string.noSensor), text(activity, R.id.sensor_tv));
        // Every control that depends on readings is disabled when no pressure sensor was added
        // before launch.
        assertFalse(activity.findViewById(R.id.awSwitch).isEnabled());
        assertFalse(activity.findViewById(R.id.calibrate).isEnabled());
        assertFalse(activity.findViewById(R.id.reset_Ca).isEnabled());
    }

    @Test
    public void calibrateStoresTypedOffsetAndTheRestartedScreenAddsIt() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 287));
        addPressureSensor();
        MainActivity activity = launch();

        ((TextView) activity.findViewById(R.id.calibrate_et)).setText("-1054");
        // The click stores the typed offset and restarts the screen.
        activity.findViewById(R.id.calibrate).performClick();
        assertEquals("-1054", store.readString("c"));
        MainActivity next = restarted(activity);
        assertEquals("-1054", text(next, R.id.calibrate_et));
        sendPressure(sensorManager, pressure, 900.4f);
        // With -1054, the 1055.38 m reading becomes 1.38, shown as 1 with the singular unit.
        assertEquals("1", text(next, R.id.tv1));
        assertEquals("meter", text(next, R.id.mTV));

        ((TextView) next.findViewById(R.id.calibrate_et)).setText("");
        next.findViewById(R.id.calibrate).performClick();
        // An empty field is stored as 0, not left empty.
        assertEquals("0", store.readString("c"));
        restarted(next);
    }

    @Test
    public void resetStoresZeroAndRestarts() {
        store.writeString("c", "25");
        addPressureSensor();
        MainActivity activity = launch();

        // Reset writes 0 whatever offset was stored (here 25), then restarts the screen.
        activity.findViewById(R.id.reset_Ca).performClick();
        assertEquals("0", store.readString("c"));
        assertEquals("0", text(restarted(activity), R.id.calibrate_et));
    }

    @Test
    public void wearSwitchWritesModeAndStartsOrStopsDataService() {
        addPressureSensor();
        MainActivity activity = launch();
        Switch awSwitch = activity.findViewById(R.id.awSwitch);
        // Nothing has been started yet, because aw was never set.
        assertNull(shadowOf(app).getNextStartedService());

        awSwitch.setChecked(true);
        // The switch stores 1 or 0 under aw, and starts or stops DataService to match.
        assertEquals("1", store.readString("aw"));
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        awSwitch.setChecked(false);
        assertEquals("0", store.readString("aw"));
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void adIsShownOnceLoadedAndLoadedAgainAfterClose() throws Exception {
        MainActivity activity = launch();
        // mInterstitialAd is private, so it is read by reflection; renaming the field breaks this
        // test.
        Field field = MainActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) field.get(activity);
        // The ad is not shown during launch; the showing waits on the main looper.
        assertEquals(0, ad.shown);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Within 500 ms the ad has been shown once. The ad closes as soon as it is shown, and
        // isLoaded then proves a new load followed the close.
        assertEquals(1, ad.shown);
        assertTrue(ad.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five more seconds bring no second showing, even though a loaded ad is waiting.
        assertEquals(1, ad.shown);
    }

    @Test
    public void eeBindsToNothing() {
        // EE's onBind gives null, so nothing can bind to it.
        assertNull(Robolectric.buildService(EE.class).create().get().onBind(new Intent()));
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Checks the newest marker, since each placement adds one, and checks that the camera points
     * at the same spot at zoom 11.
     */
    private static void assertMapOn(c map, double latitude, double longitude) {
        assertEquals(latitude, map.markers.get(map.markers.size() - 1).position.latitude, 0);
        assertEquals(longitude, map.markers.get(map.markers.size() - 1).position.longitude, 0);
        assertEquals(latitude, map.camera.target.latitude, 0);
        assertEquals(longitude, map.camera.target.longitude, 0);
        assertEquals(11f, map.camera.zoom, 0);
    }

    @Test
    public void mapReadyLocationUpdateAndRefreshPutMarkerCameraAndElevation() throws Exception {
        // Each row is latitude, longitude, elevation. The row with 8.0 and 47.0 swapped lets the
        // 87.12 assert catch the two being given in the wrong order.
        ElevationServer server = new ElevationServer(new double[][]{{47.0, 8.0, 87.1234}, {8.0, 47.0, -3}, {10.0, 10.0, 1234.5678}});
        // Set before launch, so the first lookup already goes to the local server.
        MainActivity.ELEVATION_API = server.url();
        // Granting both permissions lets the screen use GPS at once, with no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // This last known location (10.1, 10.1) is what the map shows once it is ready, before any
        // update arrives.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(10.1, 10.1));
        try {
            MainActivity activity = launch();
            // The map callback is posted to the main looper, so the map has no marker until the
            // looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            c map = ((SupportMapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).map;
            assertMapOn(map, 10.1, 10.1);
            // The expected texts are the first five characters of the served values: 1234.5678
            // gives "1234." and 87.1234 gives "87.12".
            assertEquals("1234.", text(activity, R.id.mapsAltitude));

            // A live GPS update moves the marker and camera and starts a new lookup.
            shadowOf(locationManager).simulateLocation(location(47.01, 8.02));
            shadowOf(Looper.getMainLooper()).idle();
            assertMapOn(map, 47.01, 8.02);
            assertEquals("87.12", text(activity, R.id.mapsAltitude));

            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(9.9, 10.2));
            // Refresh reads the last known location again (9.9, 10.2) instead of waiting for an
            // update; it matches the 1234.5678 row.
            activity.findViewById(R.id.refresh).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertMapOn(map, 9.9, 10.2);
            assertEquals("1234.", text(activity, R.id.mapsAltitude));
            // One marker each for map ready, the update and the refresh; older markers are kept.
            assertEquals(3, map.markers.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void elevationShowsDashWithoutResultOrServer() throws Exception {
        // A server with no rows answers without a result.
        ElevationServer server = new ElevationServer(new double[0][]);
        MainActivity.ELEVATION_API = server.url();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launch();

        shadowOf(locationManager).simulateLocation(location(47.0, 8.0));
        shadowOf(Looper.getMainLooper()).idle();
        // A lookup that finds no result shows a dash.
        assertEquals("-", text(activity, R.id.mapsAltitude));

        server.stop();
        ((TextView) activity.findViewById(R.id.mapsAltitude)).setText("");
        activity.findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A stopped server, where the request fails, also gives the dash.
        assertEquals("-", text(activity, R.id.mapsAltitude));
    }

    @Test
    public void coarsePermissionAloneTakesNetworkUpdatesUntilTheScreenIsDestroyed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // With coarse permission alone, no GPS request is made and exactly one network request is.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());

        // Pausing, stopping and destroying the screen removes the network request.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void withoutLocationPermissionTheScreenAsksForOne() {
        MainActivity activity = launch();

        // Both location permissions are asked for in a single request, fine before coarse.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
