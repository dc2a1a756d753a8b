/*
 * On any broadcast it receives, starts DataService if the stored wear-mode flag reads true. On API
 * 26 and above it uses startForegroundService, which DataService answers by calling
 * startForeground from onStartCommand.
 */
package com.privenix.findhigh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class BootReceiver extends BroadcastReceiver {

    static String awKey="aw";//android wear mode
    private PreferenceStore preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences= new PreferenceStore(context);
        // The key must equal MainActivity.AW, because the switch there writes the file this reads.
        if(preferences.readBoolean(awKey)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, DataService.class));
            }
            else {
                context.startService(new Intent(context, DataService.class));
            }
        }
    }
}
