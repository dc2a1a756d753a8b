/*
 * Runs in the background and turns each pressure-sensor event into an altitude, sending it as
 * "metres,hPa" text to every connected wear node through WearClient. onCreate loads the
 * calibration offset, registers the first pressure sensor and connects the client. onStartCommand
 * then promotes the service to the foreground, and onDestroy undoes the sensor and client setup.
 * The offset is read only in onCreate, so a new calibration applies only after the service is
 * recreated.
 */
package com.privenix.findhigh;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.a.y;

import java.util.List;

public class DataService extends Service implements SensorEventListener{
    //just a wearable service
    private SensorManager sensorManager;
    private List<Sensor> sensors;
    private Sensor sensor;
    static String calibrateKey="c";
    private PreferenceStore preferences;
    private WearClient wearClient;
    /**
     * Calibration offset in whole metres, added to every computed altitude.
     */
    int base=0;
    String lastReading=null;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On API 26 and above the channel must exist before startForeground, or the notification
     * cannot be posted. Older releases skip the channel and only need the shared id 100.
     */
    private void startForegroundNotification() {
        String CHANNEL_ID = "deniz";// The id of the channel.
        NotificationChannel mChannel;
        NotificationManager mNotificationManager;
        y.c mBuilder =
                new y.c(this,CHANNEL_ID)
                        .a(R.drawable.ic_findhigh)
                        .a(getString(R.string.app_name))
                        .b("Android Wear service is enabled")
                        .a(true);//prevents to remove from list
        // getColor(int) on Context exists only from API 23, so older releases fall back to the
        // Resources lookup.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBuilder.c(getColor(R.color.colorPrimaryDark));
        }
        else {
            mBuilder.c(getResources().getColor(R.color.colorPrimaryDark));
        }
        Notification notification = mBuilder.a();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int NOTIFICATION_ID = 100;
            CharSequence name = "SOS";// The user-visible name of the channel.

            String description = "Android Wear data sync service";// The user-visible description of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            // Configure the notification channel.
            mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            startForeground(NOTIFICATION_ID, notification);
        }
        else {
            int NOTIFICATION_ID = 100;
            startForeground(NOTIFICATION_ID, notification);

        }
    }

    /**
     * The reading travels as the message path itself with a null payload, so receivers must parse
     * the path string.
     */
    public void sendReading(final String msg) {

        wearClient.broadcast(msg, null);
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        wearClient=new WearClient(this);
        //initialize sensors
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        preferences= new PreferenceStore(this);
        // An empty list means no barometer; registration and unregistration are then skipped
        // entirely.
        sensors= sensorManager.getSensorList(Sensor.TYPE_PRESSURE);
        try {
            // readString returns an empty string when the file is missing, so parseInt throws and
            // base falls back to 0. Non-numeric text falls back the same way.
            base=Integer.parseInt(preferences.readString(calibrateKey));
        }catch (Exception e){
            base=0;
        }
        if(sensors.size() > 0) {
            sensor = sensors.get(0);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Readings can arrive before the connection completes; sends in that window reach no
        // connected node.
        wearClient.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(sensors.size() > 0) {
            sensor = sensors.get(0);
            // Unregisters this listener from every sensor it was attached to, not only the
            // pressure sensor.
            sensorManager.unregisterListener(this);
        }
        wearClient.disconnect();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float hectopascal = sensorEvent.values[0];
        // getAltitude compares the measured pressure to the fixed P0 reference. It ignores
        // temperature, unlike MainActivity.calculatedMeter, so the two screens can differ.
        double meters = SensorManager.getAltitude((float) MainActivity.P0, hectopascal);
        // The format is "metres,hPa", both truncated. For example, 149.68 m with base 10 at 995.4
        // hPa gives "159,995".
        lastReading=String.valueOf(((int) meters+base))+","+String.valueOf((int)hectopascal);
        sendReading(lastReading);

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        startForegroundNotification();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and onStartCommand again.
        return START_STICKY;
    }
}
