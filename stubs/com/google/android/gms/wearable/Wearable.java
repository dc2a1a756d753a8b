// Stand-in for Play services' Wearable: the entry points of the in-process wearable data layer.
package com.google.android.gms.wearable;

/**
 * Offers only the data, message and node APIs, with no capability or channel API.
 */
public class Wearable {
    public static final com.google.android.gms.common.api.a API = new com.google.android.gms.common.api.a();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
}
