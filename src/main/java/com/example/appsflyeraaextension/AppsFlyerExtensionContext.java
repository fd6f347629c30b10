/*
 * Maps the names the script calls to calls into AppsFlyerLib. Each function first converts all its
 * arguments to strings through StringFunction, then passes the activity and the strings to its own
 * call method.
 */
package com.example.appsflyeraaextension;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's functions, by the names the script calls; each calls the library and nothing more.
 */
public class AppsFlyerExtensionContext extends FREContext {

    @Override
    public Map<String, FREFunction> getFunctions() {
        Map<String, FREFunction> functions = new HashMap<>();
        functions.put("startTracking", new StringFunction() {
            @Override
            void call(Activity activity, String[] args) {
                // The first argument is the dev key; the activity's application is the one hooked
                // for foreground launches.
                AppsFlyerLib.getInstance().startTracking(activity.getApplication(), args[0]);
            }
        });
        functions.put("trackEvent", new StringFunction() {
            @Override
            void call(Activity activity, String[] args) {
                // A null key makes the library use the key stored by startTracking; the first
                // argument is the event name and the second its value.
                AppsFlyerLib.sendTrackingWithEvent(activity, null, args[0], args[1]);
            }
        });
        return functions;
    }

    @Override
    public void dispose() {
    }

    /** Reads the arguments as strings; one that is not a string is logged and the library is not called. */
    private abstract static class StringFunction implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] args) {
            String[] strings = new String[args.length];
            try {
                for (int i = 0; i < args.length; i++) {
                    // Conversion stops at the first argument that is not a string.
                    strings[i] = args[i].getAsString();
                }
            } catch (FRETypeMismatchException e) {
                AFLogger.afLog("AIR call with a wrong argument: " + e.getMessage());
                // Returns before the library is called, so no part of the call takes effect.
                return null;
            }
            call(context.getActivity(), strings);
            return null;
        }

        abstract void call(Activity activity, String[] args);
    }
}
