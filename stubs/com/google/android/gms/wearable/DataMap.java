// Stand-in for Play services' DataMap; nothing here reads or writes its entries.
package com.google.android.gms.wearable;

/**
 * Empty, with none of the put and get methods of Play services' DataMap.
 */
public class DataMap {
}
