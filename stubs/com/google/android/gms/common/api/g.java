// Stand-in for Play services' pending result (shrunk name); the in-process data layer has each
// result at once, so a() has nothing to wait for.
package com.google.android.gms.common.api;

public class g<R> {
    private final R result;

    public g(R result) {
        this.result = result;
    }

    public R a() {
        return result;
    }

    public void a(k<R> callback) {
        // Calls back now; the library posts later.
        callback.a(result);
    }
}
