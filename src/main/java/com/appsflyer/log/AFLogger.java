package com.appsflyer.log;

import android.util.Log;

import com.appsflyer.DebugLogQueue;
import com.appsflyer.props.AFProperties;
import com.appsflyer.props.LogLevel;

/**
 * The library's logger: every line goes to the debug log queue (shown by the test screen) and,
 * unless the log level is NONE, to the Android log.
 */
public class AFLogger {
    private static final AFLogger instance = new AFLogger();

    public static AFLogger getInstance() {
        return instance;
    }

    public void log(String message) {
        // The queue gets every line whatever the level, so the test screen shows them all.
        DebugLogQueue.getInstance().push(message);
        // An unset level logs; only exactly "NONE" silences the Android log, and every other level
        // logs at info.
        if (!LogLevel.NONE.name().equals(AFProperties.getInstance().getString(AFProperties.LOG_LEVEL))) {
            Log.i("AppsFlyer", message);
        }
    }
}
