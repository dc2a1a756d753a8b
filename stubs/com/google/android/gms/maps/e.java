// Stand-in for the maps library's map-ready callback (shrunk name).
package com.google.android.gms.maps;

public interface e {
    void onMapReady(c map);
}
