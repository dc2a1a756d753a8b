// Stand-in for the maps library's camera update factory (shrunk name).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class b {
    public static a a(LatLng target, float zoom) {
        return new a(target, zoom);
    }
}
