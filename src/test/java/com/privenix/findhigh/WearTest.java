/*
 * Follows readings from phone to watch over the in-process data layer. DataService is started by
 * the wear switch, or at boot in wear mode, and turns pressure readings into messages that another
 * connected WearClient receives. WearClient hands each incoming message or changed data item to
 * exactly one handler, chosen by priority. Every connected client sits in the static list
 * f.connected; setUp empties it so that nodes left from an earlier test cannot receive or be
 * counted. AsyncTasks run inline and the main looper is idled, so deliveries finish before the
 * asserts.
 */
package com.privenix.findhigh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.Switch;

import com.google.android.gms.common.api.f;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class WearTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Paths and handler names in order of arrival; each test compares the whole list at its end.
     */
    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() {
        f.connected.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private WearClient watch() {
        WearClient watch = new WearClient(app);
        watch.setMessageListener(new WearClient.PathListener() {
            public void handlePath(String path) {
                received.add(path);
            }
        });
        // Connecting adds the watch to f.connected; only clients connected before a send receive
        // that message.
        watch.connect();
        return watch;
    }

    @Test
    public void dataServiceStartedBySwitchSendsReadingsToConnectedWatch() {
        // Offset 10 is added to the altitude that the watch receives.
        new PreferenceStore(app).writeString("c", "10");
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager).addSensor(pressure);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.awSwitch)).setChecked(true);
        // The switch only asks for the service. The test builds the service from that intent and
        // sends one start command with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<DataService> controller = Robolectric.buildService(DataService.class, started).create().startCommand(0, 1);
        DataService service = controller.get();

        // The service goes to the foreground with the app's icon, name and dark primary colour.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.ic_findhigh, notification.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getColor(R.color.colorPrimaryDark), notification.color);

        MainActivityTest.sendPressure(sensorManager, pressure, 995.4f);
        assertEquals(0, received.size()); // no other node yet
        watch();
        // Once the watch is connected, the same reading arrives as altitude and hPa joined by a
        // comma.
        MainActivityTest.sendPressure(sensorManager, pressure, 995.4f);
        // The altitude 159.68 arrives as 159, so it is cut rather than rounded.
        assertEquals(Arrays.asList("159,995"), received); // 149.68 m plus 10

        controller.destroy();
        // Destroying the service unregisters it from the sensor manager.
        assertFalse(shadowOf(sensorManager).getListeners().contains(service));
        // After destroy one client is left in f.connected; disconnecting a client removes it from
        // that list.
        assertEquals(1, f.connected.size());
    }

    @Test
    public void bootStartsDataServiceOnlyInWearMode() {
        new PreferenceStore(app).writeBoolean("aw", false);
        // The boot receiver reads aw; with false it starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        new PreferenceStore(app).writeBoolean("aw", true);
        // With aw true, the same broadcast starts DataService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static void send(WearClient from, String path) {
        // A null payload sends only the path; idling delivers it to the listeners of the other
        // connected nodes.
        from.broadcast(path, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageGoesToOneHandlerInOrderFactoryListenerTask() {
        WearClient watch = watch();
        // A task factory, when set, wins over the listener, and the listener wins over the single
        // task; each message reaches only the first handler that is set.
        watch.setMessageTaskFactory(new WearClient.StringTask.StringTaskFactory() {
            public WearClient.StringTask create() {
                return new WearClient.StringTask() {
                    protected String doInBackground(String... paths) {
                        received.add("factory " + paths[0]);
                        return null;
                    }
                };
            }
        });
        watch.setMessageTask(new WearClient.StringTask() {
            protected String doInBackground(String... paths) {
                received.add("task " + paths[0]);
                return null;
            }
        });
        WearClient phone = new WearClient(app);
        phone.connect();

        send(phone, "1");
        watch.setMessageTaskFactory(null);
        send(phone, "2");
        watch.setMessageListener(null);
        send(phone, "3");
        watch.setMessageTask(null);
        send(phone, "4");
        // Message 1 goes to the factory, 2 to the listener (with no prefix), 3 to the task, and 4,
        // with no handler left, to nobody.
        assertEquals(Arrays.asList("factory 1", "2", "task 3"), received);
    }

    @Test
    public void changedDataItemGoesToOneHandlerInOrderFactoryListenerTask() {
        final List<DataMap> maps = new ArrayList<DataMap>();
        // Left unconnected: onDataChanged is called by hand, because no data items are put in this
        // process.
        WearClient watch = new WearClient(app);
        watch.setDataMapTaskFactory(new WearClient.DataMapTask.DataMapTaskFactory() {
            public WearClient.DataMapTask create() {
                return new WearClient.DataMapTask() {
                    protected DataMap doInBackground(DataMap... dataMaps) {
                        received.add("factory");
                        maps.add(dataMaps[0]);
                        return null;
                    }
                };
            }
        });
        watch.setDataMapListener(new WearClient.DataMapListener() {
            public void handleDataMap(DataMap dataMap) {
                received.add("listener");
                maps.add(dataMap);
            }
        });
        watch.setDataMapTask(new WearClient.DataMapTask() {
            protected DataMap doInBackground(DataMap... dataMaps) {
                received.add("task");
                maps.add(dataMaps[0]);
                return null;
            }
        });
        DataMap changed = new DataMap();
        // The deleted event comes first and must be skipped; only the changed item's map is handed
        // on.
        DataEventBuffer events = new DataEventBuffer(Arrays.asList(
                new DataEvent(DataEvent.TYPE_DELETED, new DataItem(new DataMap())),
                new DataEvent(DataEvent.TYPE_CHANGED, new DataItem(changed))));

        // Each call reaches one handler only, in the same priority order as messages.
        watch.onDataChanged(events);
        watch.setDataMapTaskFactory(null);
        watch.onDataChanged(events);
        watch.setDataMapListener(null);
        watch.onDataChanged(events);
        watch.setDataMapTask(null);
        watch.onDataChanged(events);
        assertEquals(Arrays.asList("factory", "listener", "task"), received);
        // The same changed map reaches each handler once per call.
        assertEquals(Arrays.asList(changed, changed, changed), maps);
    }
}
