/*
 * A test screen that wires three controls to listener classes and, while in the foreground, drains
 * the debug log queue into a text view once a second. onResume posts a new Monitor on the
 * main-thread handler, and each run posts itself again. onPause removes the pending run, so the
 * loop stops while the screen is hidden.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The library's test screen: sends a test event, shows what the library logs (Monitor fills the
 * log view every second while the screen shows), clears the log and switches device tracking off.
 */
public class AppsFlyerTestActivity extends Activity {
    /**
     * Bound to the main looper, so Monitor touches the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Monitor monitor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af_test_activity);
        findViewById(R.id.afSendEvent).setOnClickListener(new TrackingClickListener(this));
        findViewById(R.id.afClearLog).setOnClickListener(new ClearLogListener(this, findViewById(R.id.afActions)));
        ((CompoundButton) findViewById(R.id.afDeviceTracking)).setOnCheckedChangeListener(new DeviceTrackingListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Monitor on each resume; onPause removes only this current one, matched by
        // identity.
        monitor = new Monitor(this);
        handler.post(monitor);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(monitor);
    }

    Handler getHandler() {
        return handler;
    }

    static class Monitor implements Runnable {

        private Monitor(Context ctx){
            ctxReference = new WeakReference<>(ctx);
        }
        /**
         * A weak hold, so a pending run does not keep a finished activity alive; once the
         * reference is cleared, the run stops posting itself.
         */
        private WeakReference<Context> ctxReference = null;


        // Drains the debug log queue into the actions view and reschedules itself every second
        @Override
        public void run() {
            DebugLogQueue.Item logItem = null;

            // Each line is stamped with hours, minutes, seconds and milliseconds, for example
            // 14:03:07 250.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS");
            Context ctx = ctxReference.get();
            try {
                if (ctx != null) {
                    TextView actionLog = ((AppsFlyerTestActivity) ctx).findViewById(R.id.afActions);
                    if (actionLog != null) {
                        // Pops until the queue is empty, so each logged line is shown once.
                        while ((logItem = DebugLogQueue.getInstance().pop()) != null) {
                            actionLog.append("\n" + sdf.format(new Date(logItem.getTimestamp())));
                            actionLog.append(":  " + logItem.getMsg());
                        }
                    }
                    ((AppsFlyerTestActivity) ctx).getHandler().postDelayed(this, 1000L);
                }
            } catch (Exception e) {
                // An exception is logged, and the run is not posted again if it was thrown before
                // the repost.
                Log.e("AppsFlyerTestActivity", e.getMessage(), e);
            }
        }


    }
}
