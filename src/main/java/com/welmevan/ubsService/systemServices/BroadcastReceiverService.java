/*
 * Receives a broadcast and, when the static owner field holds a MainActivity, calls its
 * checkSession with true. An external caller must set owner beforehand, since onReceive only reads
 * it.
 */
package com.welmevan.ubsService.systemServices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmevan.ubsService.MainActivity;

/**
 * Asks the registered MainActivity owner to check its session when a broadcast arrives.
 */

public class BroadcastReceiverService extends BroadcastReceiver {


    /**
     * Holds whatever object registered itself; a null value or any non-MainActivity object makes
     * each broadcast a no-op.
     */
    public static Object owner;


    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            if (owner != null)
                if (owner instanceof MainActivity) {
                    ((MainActivity) owner).checkSession(true);
                }


        } catch (Exception e) {
            // Any exception from the session check is only logged, so the broadcast still
            // completes normally.
            Log.d("MyActivity", "onReceive alarmManager.setRepeating: -----" + e.getMessage());
        }

    }


}
