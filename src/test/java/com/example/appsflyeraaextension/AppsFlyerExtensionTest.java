/*
 * Drives the AIR extension the way the runtime would. It initializes the extension, creates a
 * context inside an activity, and calls the context's functions by name. It checks that
 * startTracking and trackEvent each produce a request on a local TrackingServer carrying the dev
 * key under "appsflyerKey" and the event name under "eventName".
 */
package com.example.appsflyeraaextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.appsflyer.props.AFProperties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerExtensionTest {

    @Test
    public void runtimeCallsReachTheTrackingServer() throws Exception {
        TrackingServer server = new TrackingServer();
        AFProperties.getInstance().set(AFProperties.SERVER_URL, server.url());
        // The AIR runtime's part: initialize, make a context in the app's activity, call by name.
        AppsFlyerExtension extension = new AppsFlyerExtension();
        extension.initialize();
        FREContext context = extension.createContext(null);
        // The functions need the context to have an activity before they are called.
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Map<String, FREFunction> functions = context.getFunctions();

        functions.get("startTracking").call(context, new FREObject[] {FREObject.newObject("airKey")});
        assertEquals("airKey", new JSONObject(server.next().body).getString("appsflyerKey"));
        // The event request must also carry the key given to startTracking.
        functions.get("trackEvent").call(context,
                new FREObject[] {FREObject.newObject("level"), FREObject.newObject("3")});
        JSONObject event = new JSONObject(server.next().body);
        assertEquals("level", event.getString("eventName"));
        assertEquals("airKey", event.getString("appsflyerKey"));

        // A number where the event name should be must make the call return null.
        assertNull(functions.get("trackEvent").call(context,
                new FREObject[] {FREObject.newObject(5), FREObject.newObject("3")}));
        server.stop();
    }
}
