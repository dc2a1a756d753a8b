// Stand-in for the map fragment of the maps library, a renderer: it shows a plain placeholder and
// hands its map c to each callback once the main thread is free.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Extends the framework Fragment, so it is found through getFragmentManager, unlike the library's
 * support fragment.
 */
public class SupportMapFragment extends Fragment {
    public final c map = new c();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setText("Map");
        placeholder.setBackgroundColor(Color.rgb(200, 230, 201));
        return placeholder;
    }

    public void a(final e callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
