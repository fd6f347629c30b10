/*
 * Broadcast receiver that logs an info line for each broadcast it gets, then blocks for two
 * seconds.
 */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TestReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i( "AppsFlyer_1.9", "test dummy receiver - in onReceive" );
        try {
            // Holds the delivering thread for 2000 ms; an interruption just prints its trace and
            // ends early.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
