// Stand-in for the ads library's AdListener.
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here, unlike the library's listener.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
