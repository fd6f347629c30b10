/*
 * Exercises three things against a local TrackingServer set up by AppsFlyerLibTest.startServer:
 * the library's test screen, its integration-test broadcast, and its push service that forwards
 * messages to the app's other messaging services. tearDown stops the server and resets the static
 * device-tracking switch that the screen toggles.
 */
package com.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        server = AppsFlyerLibTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        AppsFlyerLib.setDeviceTrackingDisabled(false);
    }

    @Test
    public void screenSendsShowsClearsAndSwitches() throws Exception {
        AppsFlyerTestActivity activity = Robolectric.buildActivity(AppsFlyerTestActivity.class).setup().get();
        // The text view where the screen writes its log.
        TextView log = activity.findViewById(R.id.afActions);
        activity.findViewById(R.id.afSendEvent).performClick();
        // The screen's send button posts an event named "textEvent". Device tracking is on at this
        // point, so it carries a user id.
        JSONObject json = new JSONObject(server.next().body);
        assertEquals("textEvent", json.getString(ServerParameters.EVENT_NAME));
        assertTrue(json.has(ServerParameters.AF_USER_ID));
        // Gives the logged request time to reach the text view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The log must start with a newline, then a time such as 14:05:09, a space, three digits,
        // a colon, two spaces, and text containing /event. (?s) lets . also match line breaks.
        assertTrue(log.getText().toString().matches("(?s)\n\\d\\d:\\d\\d:\\d\\d \\d{3}:  .*/event.*"));

        activity.findViewById(R.id.afClearLog).performClick();
        assertEquals("", log.getText().toString());

        // This turns device tracking off, so the next event must lack the user id.
        activity.findViewById(R.id.afDeviceTracking).performClick();
        activity.findViewById(R.id.afSendEvent).performClick();
        assertFalse(new JSONObject(server.next().body).has(ServerParameters.AF_USER_ID));
    }

    @Test
    public void testBroadcastRunsTestReciever() {
        app.sendBroadcast(new Intent(MonitorMessages.TEST_INTEGRATION_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast must lead to exactly one log line under this tag.
        assertEquals(1, ShadowLog.getLogsForTag("AppsFlyer_1.9").size());
    }

    /** Another messaging service of the app, as an app would declare it. */
    public static class OtherService extends FirebaseMessagingService {
        /**
         * Static, so it keeps messages for the whole JVM; the indexes read below hold only while
         * this is the one test feeding it.
         */
        static final List<RemoteMessage> received = new ArrayList<>();

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            received.add(remoteMessage);
        }
    }

    @Test
    public void pushIsSentAndForwarded() throws Exception {
        ComponentName other = new ComponentName(app, OtherService.class);
        // Registers OtherService with the messaging-event filter so the package manager can
        // resolve it as another receiver of pushes.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForService(other,
                new IntentFilter("com.google.firebase.MESSAGING_EVENT"));
        // The first message has no "af" extra; the second carries "payload1" under "af".
        Robolectric.buildService(MultipleFirebaseMessagingService.class,
                new Intent().putExtra("from", "sender")).create().startCommand(0, 1);
        Robolectric.buildService(MultipleFirebaseMessagingService.class,
                new Intent().putExtra("af", "payload1")).create().startCommand(0, 2);

        // Only the message with an "af" extra leads to a request, with its payload under
        // af_push_payload.
        assertEquals("payload1", new JSONObject(server.next().body).getString("af_push_payload"));
        // Both messages are forwarded to the other service, so the second one sits at index 1.
        assertEquals(2, OtherService.received.size());
        assertEquals("payload1", OtherService.received.get(1).getData().get("af"));
        Thread.sleep(200);
        // After a short wait no further request has arrived, so the first message sent none.
        assertNull(server.received.poll());
    }
}
