/*
 * Checks the tracking library's requests against a local TrackingServer. setUp starts a fresh
 * server, points AFProperties.SERVER_URL at it and drains the debug log queue. tearDown stops the
 * server and turns device tracking back on, because that switch is static and would carry into
 * later tests. Tests read requests in arrival order with server.next() and wait on the library's
 * own log lines with logged(). startServer and logged are package-level so TestScreenTest can
 * reuse them.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.appsflyer.cache.CacheManager;
import com.appsflyer.cache.ICacheManager;
import com.appsflyer.props.AFProperties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;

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
        // Drains lines from earlier tests so that logged only sees this test's lines.
        while (DebugLogQueue.getInstance().pop() != null) { }
        return server;
    }

    /** Waits until the library has logged a line containing the text. */
    static boolean logged(String text) throws InterruptedException {
        // Polls for up to 5 s. Lines that don't match are popped and lost, so successive waits
        // must follow the order in which the library logs those lines.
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
        // Kept so the later event can be checked to carry the same user id.
        String uid = json.getString(ServerParameters.AF_USER_ID);
        // Waits for the launch's response before the event is sent.
        assertTrue(logged("response: 200"));

        // The currency set here must appear in the next event's body under "currency".
        AppsFlyerLib.setCurrencyCode("EUR");
        AppsFlyerLib.sendTrackingWithEvent(app, null, "purchase", "9.99");
        json = new JSONObject(server.next().body);
        assertEquals("devKey1", json.getString(ServerParameters.AF_DEV_KEY));
        assertEquals("purchase", json.getString(ServerParameters.EVENT_NAME));
        assertEquals("9.99", json.getString(ServerParameters.EVENT_VALUE));
        assertEquals("EUR", json.getString("currency"));
        assertEquals(uid, json.getString(ServerParameters.AF_USER_ID));

        // With device tracking off, the event must carry the key passed in ("otherKey" instead of
        // "devKey1") and no user id.
        AppsFlyerLib.setDeviceTrackingDisabled(true);
        AppsFlyerLib.sendTrackingWithEvent(app, "otherKey", "purchase", "1");
        json = new JSONObject(server.next().body);
        assertEquals("otherKey", json.getString(ServerParameters.AF_DEV_KEY));
        assertFalse(json.has(ServerParameters.AF_USER_ID));
    }

    @Test
    public void sendWhileServerIsDownIsCachedAndSentAgainOnce() throws Exception {
        // The port is kept so a new server can listen at the URL the library already uses.
        int port = new URL(server.url()).getPort();
        server.stop();
        AppsFlyerLib.sendTrackingWithEvent(app, "devKey1", "purchase", "1");
        // A send that fails must be stored in the cache.
        assertTrue(logged("request failed, cached"));
        AppsFlyerLib.getInstance().startTracking(app, "devKey1");
        // The new start retries the cached event, which fails again, and its own launch fails too,
        // giving two cache entries.
        assertTrue(logged("cached request failed again"));
        // The launch of that start failed too: both stay cached.
        assertEquals(2, CacheManager.getInstance().getCachedRequests(app).size());

        server = new TrackingServer(port);
        AppsFlyerLib.getInstance().startTracking(app, "devKey1");
        // The first request after the restart is the new launch, which is not marked as cached.
        assertFalse(server.next().path.contains("isCachedRequest"));
        // Cached requests are resent with this query prefix, the event first and then the launch,
        // in the order they were cached.
        String cachedPrefix = "?app_id=" + app.getPackageName() + ICacheManager.CACHED_URL_PARAMETER;
        TrackingServer.Received event = server.next();
        assertTrue(event.path, event.path.startsWith("/event" + cachedPrefix));
        assertEquals("purchase", new JSONObject(event.body).getString(ServerParameters.EVENT_NAME));
        assertTrue(server.next().path.startsWith("/launch" + cachedPrefix));
        // Waits up to 250 × 20 ms = 5 s, since cache entries may be removed after the server has
        // already answered.
        for (int i = 0; i < 250 && !CacheManager.getInstance().getCachedRequests(app).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(CacheManager.getInstance().getCachedRequests(app).isEmpty());
        // The marker must be the next request, proving that no cached request was sent a second
        // time.
        AppsFlyerLib.sendTrackingWithEvent(app, "devKey1", "marker", "1");
        assertTrue(server.next().body.contains("marker"));
    }

    /** The next request is a launch, and the one after it the marker event sent after it. */
    private void assertOneLaunch() throws Exception {
        // The marker arriving right after one launch shows that no second launch was queued ahead
        // of it.
        assertTrue(server.next().path.startsWith("/launch"));
        AppsFlyerLib.sendTrackingWithEvent(app, "devKey1", "marker", "1");
        assertTrue(server.next().body.contains("marker"));
    }

    @Test
    public void eachReturnToTheForegroundSendsOneLaunch() throws Exception {
        // A shown activity gives the library a foreground and background cycle to observe.
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        AppsFlyerLib.getInstance().startTracking(app, "devKey1");
        assertOneLaunch();
        // Going to the background and back must send exactly one launch.
        shown.pause().stop();
        shown.restart().resume();
        assertOneLaunch();

        // A second startTracking call must still yield one launch per return to the foreground,
        // not two.
        AppsFlyerLib.getInstance().startTracking(app, "devKey1");
        assertOneLaunch();
        shown.pause().stop();
        shown.restart().resume();
        assertOneLaunch();
    }
}
