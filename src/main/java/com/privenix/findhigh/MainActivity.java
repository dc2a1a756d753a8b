/*
 * Main screen that shows barometric altitude, stored calibration, device location and a network
 * elevation, and switches the background wear service. Pressure from the first barometer is
 * converted using battery temperature and shifted by an offset read once in onCreate. For this
 * reason, both calibration buttons write the offset and then restart the activity. Each location
 * fix starts an ElevationTask that fills a second altitude field. The wear switch persists its
 * state to a file that BootReceiver and onCreate both read to start or stop DataService.
 */
package com.privenix.findhigh;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.a.i;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.c;
import com.google.android.gms.maps.e;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.d;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends i implements SensorEventListener, e {


    /**
     * AW and CALIBRATION name the same preference files as BootReceiver.awKey and
     * DataService.calibrateKey, so the strings must stay equal.
     */
    static String AW="aw";//android wear mode
    static String CALIBRATION="c";
    private EditText calibrate_et;
    private TextView sensor_tv;
    private Button reset;
    private TextView altitudeTV;
    private TextView hpa;
    private TextView unitTV;
    private Button calibrate;
    private Switch awSwitch;
    private SensorManager mSensorManager;
    private List<Sensor> sensors;
    private Sensor sensor;
    private PreferenceStore preferencesManager;
    /**
     * Loaded from the AW file in onCreate; it decides whether onCreate starts or stops
     * DataService.
     */
    boolean aw_mode;
    private InterstitialAd mInterstitialAd;
    private BatteryReceiver myBatInfoReceiver;
    private static String AD_UNIT_ID ="YOUR_AD_UNIT_ID";
    static String ELEVATION_API ="https://maps.googleapis.com/maps/api/elevation/json";
    /**
     * Whole-metre offset added to every displayed altitude. It is 0 when the stored value is
     * missing or not an integer.
     */
    int base =0;
    private Button refresh;
    private c map;
    /**
     * Reference sea-level pressure in hPa, shared with DataService.getAltitude and
     * calculatedMeter.
     */
    static final double P0= 1013.25;
    private TextView mapsAltitudeTV;
    private LocationManager locationManager;
    private LocationListener locationListener;
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferencesManager= new PreferenceStore(this);
        mSensorManager =(SensorManager)getSystemService(SENSOR_SERVICE);
        sensors = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);
        altitudeTV=findViewById(R.id.tv1);
        hpa=findViewById(R.id.hpa);
        unitTV=findViewById(R.id.mTV);
        awSwitch=findViewById(R.id.awSwitch);
        calibrate=findViewById(R.id.calibrate);
        calibrate_et=findViewById(R.id.calibrate_et);
        sensor_tv=findViewById(R.id.sensor_tv);
        reset=findViewById(R.id.reset_Ca);
        mapsAltitudeTV=findViewById(R.id.mapsAltitude);
        refresh=findViewById(R.id.refresh);
        locationManager=(LocationManager)getSystemService(LOCATION_SERVICE);
        MobileAds.initialize(this, AD_UNIT_ID);
        try {
            // A missing file yields an empty string, so parseInt throws and the offset stays 0.
            base=Integer.parseInt(preferencesManager.readString(CALIBRATION));
        }catch (Exception e){
            base=0;
        }

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                handleNewLocation(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };

        // Register the listener with the Location Manager to receive location updates

        if (android.support.v4.a.a.a(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && android.support.v4.a.a.a(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
        }
        else {
            // Fixes arrive at least 3000 ms and 10 m apart, from GPS with the fine permission,
            // else from the network provider. Each fix starts its own network elevation request.
            locationManager.requestLocationUpdates(android.support.v4.a.a.a(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 3000, 10, locationListener);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
            .a(R.id.map);
        mapFragment.a(this);

        try{
            // readBoolean already returns false for a missing or unreadable file, so the catch
            // only covers failures around the switch itself.
            aw_mode=preferencesManager.readBoolean(AW);
            awSwitch.setChecked(aw_mode);
        }
        catch (Exception e){
            aw_mode=false;
            awSwitch.setChecked(false);
        }
        myBatInfoReceiver =new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state as soon
        // as it is registered, before any sensor reading uses it.
        this.registerReceiver(myBatInfoReceiver,intentFilter);

        // Pre-fills the field with the offset in effect, so the user edits the current value.
        calibrate_et.setText(String.valueOf(base));

        //AD
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so a later show has one ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // Polling starts before loadAd below; the first check comes 500 ms later.
        showAdWhenLoaded(0);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);

        // Start or stop the DataService to match the saved mode
        if(aw_mode){if(!isMyServiceRunning(DataService.class)) toggleService(true); }
        else {if(isMyServiceRunning(DataService.class))  toggleService(false);}

        ////////listeners
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new value takes effect only after restartActivity, because base is parsed
                // only in onCreate.
                preferencesManager.writeString(CALIBRATION, "0");
                restartActivity();

            }
        });
        calibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is stored as "0". Other text is stored as typed, so "-20" lowers
                // every altitude by 20, while non-numeric text becomes 0 when parsed after the
                // restart.
                preferencesManager.writeString(CALIBRATION, calibrate_et.getText().toString().isEmpty() ? "0" : calibrate_et.getText().toString() );

                restartActivity();

            }
        });
        awSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // The flag is saved before the service is toggled, so a reboot or a new onCreate
                // follows the user's last choice.
                preferencesManager.writeBoolean(AW,isChecked);
                toggleService(isChecked);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lookForLocation();
            }
        });
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares each running service's class name with the requested class name.
        // Integer.MAX_VALUE asks for the whole list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



    /////////////////// map part
    @Override
    public void onMapReady(c googleMap) {
        this.map=googleMap;
        // After the map settings are applied, the last known location is shown at once instead of
        // waiting for the next update.
        if (this.map!= null) {
            this.map.a().a(true);
            this.map.a().b(true);
            lookForLocation();
        }
    }

    /**
     * Every fix starts its own elevation request. The map calls run only after onMapReady has set
     * map, so earlier fixes update only the elevation field.
     */
    private void handleNewLocation(Location location) {
        Double currentLatitude = location.getLatitude();
        Double currentLongitude = location.getLongitude();
        LatLng latLng = new LatLng(currentLatitude, currentLongitude);
        // The constructor takes longitude first and latitude second, the reverse of LatLng.
        new ElevationTask(currentLongitude,currentLatitude).execute();
        d options = new d().a(latLng);
        if (map!= null) {
            map.a(options);
            map.a(com.google.android.gms.maps.b.a(latLng, 11.0f));
        }

    }

    /**
     * Fetches the elevation for one point off the main thread and shows it in mapsAltitudeTV. The
     * field shows "-" when the request or the parsing fails.
     */
    private class ElevationTask extends AsyncTask<Object,Object,Object> {
        private String latitude;
        private String longitude;
        private String elevation="";
        public ElevationTask(Double longitude, Double latitude){
            this.longitude= String.valueOf(longitude);
            this.latitude= String.valueOf(latitude);
        }
        /**
         * Returns 0 on success and 5 on any exception. On failure, text already appended to
         * response is ignored, because the caller parses only when 0 is returned.
         */
        public int fetch(String address, StringBuffer response) {

            try {
                URL url = new URL(address);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();
            } catch (Exception e) {
                return 5; //connection error
            }
            return 0; //everything ok

        }


        @Override
        protected Object doInBackground(Object[] objects) {
            // The query puts latitude before longitude, separated by a comma.
            String address = ELEVATION_API+"?locations="+this.latitude+","+this.longitude+"&key=YOUR_MAPS_API_KEY";
            StringBuffer response= new StringBuffer();
            if (this.fetch(address,response)==0) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    // An empty results array makes getJSONObject(0) throw JSONException, so
                    // elevation stays empty.
                    this.elevation = obj.getJSONArray("results").getJSONObject(0).getString("elevation");
                    // Keeps at most five characters of the number's text, so "12.3456" becomes
                    // "12.34" and "1608.63" becomes "1608.".
                    elevation = elevation.substring(0, Math.min(5, elevation.length()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return null;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // onPostExecute runs on the main thread, so the view can be updated directly.
            mapsAltitudeTV.setText(this.elevation.isEmpty()?"-":this.elevation);

        }
    }
    /**
     * Converts pressure in hPa and temperature in °C to metres above the P0 level. When hpa equals
     * P0 the ratio is 1 and the result is 0, and lower pressure gives positive heights.
     */
    double calculatedMeter(final double hpa, final double temperature){
        return (((Math.pow(MainActivity.P0/hpa,0.19022256039566293))-1)*(temperature+273.15))/0.0065;
    }
    private class BatteryReceiver extends BroadcastReceiver {
        int temperature =0;
        /**
         * The extra is in tenths of a degree, so 287 gives 28.7.
         */
        float getTemperature(){return temperature/10f;}
        @Override
        public void onReceive(Context context, Intent intent) {
           // Defaults to 0 when the intent carries no temperature extra.
           this.temperature=intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0);
        }
    }
    /////////////////////////////
    private void lookForLocation() {
        if (android.support.v4.a.a.a(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && android.support.v4.a.a.a(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
            }
        }
        else {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            // Passing true limits the choice to enabled providers.
            String bestProvider = locationManager.getBestProvider(criteria, true);
            // no provider is enabled when location services are off
            if (bestProvider == null)
                return;
            // Returns null when the provider has no cached fix yet; then nothing is shown until an
            // update arrives.
            Location location = locationManager.getLastKnownLocation(bestProvider);
            if (location != null)
                handleNewLocation(location);
        }
    }

    /**
     * Starting a fresh instance reruns onCreate, which rereads the offset and the wear flag.
     */
    private void restartActivity() {
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(sensors.size() > 0) {
            sensor = sensors.get(0);
            // Stops readings while the screen is not visible; onResume registers the listener
            // again.
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ////////sensor
        if(sensors.size() > 0) {
            sensor = sensors.get(0);
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        else{
            // Without a barometer, altitude cannot be computed, so the wear and calibration
            // controls are disabled.
            sensor_tv.setText(getString(R.string.noSensor));
            awSwitch.setEnabled(false);
            calibrate.setEnabled(false);
            reset.setEnabled(false);
        }

    }

    @Override
    protected void onDestroy() {
        // Location updates and the battery receiver are registered in onCreate, so they end here.
        locationManager.removeUpdates(locationListener);
        unregisterReceiver(myBatInfoReceiver);
        super.onDestroy();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Pressure is truncated to whole hPa before conversion, so 1005.9 is treated as 1005.
        int hectopascal = (int) sensorEvent.values[0];
        hpa.setText(String.valueOf(hectopascal));
        // Battery temperature minus 1 serves as the temperature in °C. For example, an extra of
        // 287 gives 28.7, and 27.7 is passed in.
        int meters= (int)calculatedMeter(hectopascal,myBatInfoReceiver.getTemperature()-1);
        altitudeTV.setText(String.valueOf(base+meters));
        // Singular "meter" appears only when the shown sum is exactly 1.
        unitTV.setText("meter"+(((meters+base)==1?"":"s")));
    }

    /**
     * Uses startForegroundService on API 26 and above, which DataService satisfies by calling
     * startForeground in onStartCommand.
     */
    private void toggleService(boolean start) {
        if(start) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, DataService.class));
            }
            else {
                startService(new Intent(this, DataService.class));
            }
        }
        else {
            stopService(new Intent(this, DataService.class));

        }
    }
    /**
     * Checks every 500 + extraDelay ms on a main-thread Handler and shows the ad once it is
     * loaded. Until then it reschedules itself with no extra delay.
     */
    private void showAdWhenLoaded(final int extraDelay){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if(mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
                else
                    showAdWhenLoaded(0);//retry until the ad is loaded
            }
        }, 500 + extraDelay);
    }

}
