package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.props.AFProperties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerLibTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        AppsFlyerLib.setDeviceTrackingDisabled(false);
    }

    /** Starts the tracking stand-in, points the library at it and empties the log queue. */
    static TrackingServer startServer() throws Exception {
        TrackingServer server = new TrackingServer();
        AFProperties.getInstance().set(AFProperties.SERVER_URL, server.url());
        while (DebugLogQueue.getInstance().pop() != null) { }
        return server;
    }

    /** Waits until the library has logged a line containing the text. */
    static boolean logged(String text) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            DebugLogQueue.Item item = DebugLogQueue.getInstance().pop();
            if (item == null) {
                Thread.sleep(20);
            } else if (item.getMsg().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchAndEventsCarryTheirFields() throws Exception {
        AppsFlyerLib.getInstance().startTracking(app, "devKey1");
        TrackingServer.Received launch = server.next();
        assertTrue(launch.path.startsWith("/launch"));
        JSONObject json = new JSONObject(launch.body);
        assertEquals("devKey1", json.getString(ServerParameters.AF_DEV_KEY));
        String uid = json.getString(ServerParameters.AF_USER_ID);
        assertTrue(logged("response: 200"));

        AppsFlyerLib.setCurrencyCode("EUR");
        AppsFlyerLib.sendTrackingWithEvent(app, null, "purchase", "9.99");
        json = new JSONObject(server.next().body);
        assertEquals("devKey1", json.getString(ServerParameters.AF_DEV_KEY));
        assertEquals("purchase", json.getString(ServerParameters.EVENT_NAME));
        assertEquals("9.99", json.getString(ServerParameters.EVENT_VALUE));
        assertEquals("EUR", json.getString("currency"));
        assertEquals(uid, json.getString(ServerParameters.AF_USER_ID));

        AppsFlyerLib.setDeviceTrackingDisabled(true);
        AppsFlyerLib.sendTrackingWithEvent(app, "otherKey", "purchase", "1");
        json = new JSONObject(server.next().body);
        assertEquals("otherKey", json.getString(ServerParameters.AF_DEV_KEY));
        assertFalse(json.has(ServerParameters.AF_USER_ID));
    }

    @Test
    public void sendWhileServerIsDownIsCached() throws Exception {
        server.stop();
        AppsFlyerLib.sendTrackingWithEvent(app, "devKey1", "purchase", "1");
        assertTrue(logged("request failed, cached"));
    }
}
