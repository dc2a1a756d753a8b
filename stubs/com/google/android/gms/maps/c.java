// Stand-in for the map of the maps library, a renderer: it keeps the markers and the camera that
// it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.d;

import java.util.ArrayList;
import java.util.List;

public class c {
    public final List<d> markers = new ArrayList<d>();
    public a camera;
    private final Settings settings = new Settings();

    public Settings a() { return settings; }

    /**
     * Stores the options and returns nothing; the library returns the added Marker.
     */
    public void a(d marker) { markers.add(marker); }

    public void a(a update) { camera = update; }

    public static class Settings {
        public boolean first, second;

        public void a(boolean enabled) { first = enabled; }

        public void b(boolean enabled) { second = enabled; }
    }
}
