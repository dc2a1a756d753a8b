// Stand-in for Play services' result callback (shrunk name).
package com.google.android.gms.common.api;

public interface k<R> {
    void a(R result);
}
