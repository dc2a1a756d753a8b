/*
 * Bound service stub whose onBind returns null, so binding gives no interface.
 */
package com.privenix.findhigh;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EE extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
