package com.appsflyer;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

class Monitor implements Runnable {

    private Monitor(Context ctx){
        // A weak reference keeps this runnable from holding the activity alive.
        ctxReference = new WeakReference<>(ctx);
    }
    private WeakReference<Context> ctxReference = null;


    // Drains the debug log queue into the actions view and reschedules itself every second
    @Override
    public void run() {
        DebugLogQueue.Item logItem = null;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS");
        Date resultdate = null;
        Context ctx = ctxReference.get();
        try {
            if (ctx != null) {
                TextView tv1 = (TextView) findViewById(R.id.afActions);
                if (tv1 != null) {
                    // Drains every queued item on each tick, so entries logged between ticks
                    // appear together.
                    while ((logItem = DebugLogQueue.getInstance().pop()) != null) {
                        resultdate = new Date(logItem.getTimestamp());
                        tv1.append("\n" + sdf.format(resultdate));
                        tv1.append(":  " + logItem.getMsg());
                    }
                }
                // Rescheduling only while the context is alive ends the polling loop once the
                // activity has been collected.
                getHandler().postDelayed(this, 1000L);
            }
        } catch (Exception e) {
            // An exception stops the loop, because the repost is skipped.
            Log.e("AppsFlyerTestActivity", e.getMessage(), e);
        }
    }


}
