// Stand-in for Play services' connection result (shrunk name); the in-process data layer never fails.
package com.google.android.gms.common;

public class b_2 {
}
