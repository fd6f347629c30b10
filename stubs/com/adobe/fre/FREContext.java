/*
 * Stand-in for Adobe AIR's native extension API (the AIR runtime cannot be had): a context whose
 * functions the runtime calls by name; the runtime gives it the app's activity.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /**
     * Null until setActivity; AIR supplies it.
     */
    public Activity getActivity() {
        return activity;
    }

    /** The runtime's part: the activity the extension runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
