package com.appsflyer;

/**
 * Static entry to the library's logger for classes outside the core.
 */
public class AFLogger {
    /**
     * Goes through the core logger, so the line also reaches the debug log queue.
     */
    public static void afLog(String message) {
        com.appsflyer.log.AFLogger.getInstance().log(message);
    }
}
