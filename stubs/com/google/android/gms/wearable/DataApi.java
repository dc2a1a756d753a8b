// Stand-in for Play services' DataApi. Nothing in this process puts data items, so there is nothing
// to deliver to data listeners; changed items reach onDataChanged only when handed in directly.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;

public class DataApi {
    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public interface DataItemResult {
        Status getStatus();
    }

    /**
     * Registers nothing; the library would deliver changes to this listener.
     */
    public void addListener(f client, DataListener listener) {
    }

    public void removeListener(f client, DataListener listener) {
    }
}
