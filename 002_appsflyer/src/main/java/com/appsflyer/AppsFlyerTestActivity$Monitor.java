package com.appsflyer;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

// Drains the debug log queue into the action log view and reschedules itself every second.
 class Monitor implements Runnable {

    /**
     * Held weakly so a pending rescheduled run does not keep a finished activity alive.
     */
    private WeakReference<Context> ctxReference = null;
    private Monitor(Context ctx) {
        ctxReference = new WeakReference<Context>(ctx);
    }
    public void run() {
        DebugLogQueue.Item item;
        // Timestamps render to the millisecond, e.g. 14:03:07 042.
        SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm:ss SSS");
        Context context = ctxReference.get();
        try {
            if (context!= null) {
                TextView actionLog=((TextView)((AppsFlyerTestActivity)context).findViewById(R.id.action_log));
                if (actionLog!=null) {
                    // Drains every queued item in one pass, so entries appear in queue order.
                    while ((item=DebugLogQueue.getInstance().pop())!=null) {
                        actionLog.append("\n" + dateFormat.format(new Date(item.getTimestamp())));
                        actionLog.append(":  " + item.getMsg());
                    }
                }
                ((AppsFlyerTestActivity)context).getHandler().postDelayed(this, 1000);
            }
        } catch (Exception e) {
           // An exception here skips the reschedule, ending the monitor loop.
           Log.e("AppsFlyerTestActivity",e.getMessage(),e);
        }

    }

}
