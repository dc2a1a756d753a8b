// Stand-in for the maps library's marker options (shrunk name): a(LatLng) sets the position.
package com.google.android.gms.maps.model;

public class d {
    public LatLng position;

    public d a(LatLng position) {
        this.position = position;
        return this;
    }
}
