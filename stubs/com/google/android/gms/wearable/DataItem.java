// Stand-in for Play services' DataItem: it carries its DataMap.
package com.google.android.gms.wearable;

public class DataItem {
    final DataMap dataMap;

    public DataItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }
}
