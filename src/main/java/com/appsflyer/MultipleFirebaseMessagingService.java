/*
 * Reports each incoming Firebase message to AppsFlyerLib through the "af" data value, then passes
 * the same message to the app's other messaging services. It finds those services by asking the
 * package manager which services handle the Firebase messaging action or the C2DM receive action.
 * It keeps those in this app's package, creates each one by reflection and calls its
 * onMessageReceived. A class that is not a FirebaseMessagingService is tried as a
 * GcmListenerService. Any failure is logged and the loop moves on to the next service.
 */
package com.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultipleFirebaseMessagingService extends FirebaseMessagingService {

    private final static String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private final static String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AFLogger.afLog("MultipleFirebaseMessagingService called");
        AppsFlyerLib.getInstance().handlePushNotification(getApplicationContext(), remoteMessage.getData().get("af"));
        List<ResolveInfo> intentServices = getPackageManager().queryIntentServices(new Intent(MESSAGING_EVENT), 0);
        // Both queries are merged so a service registered under either action becomes a candidate.
        intentServices.addAll(getPackageManager().queryIntentServices(new Intent(RECEIVE), 0));
        // A service that declares both actions is in the combined list twice, but is called once.
        Set<String> called = new HashSet<>();
        // Forward the message to the app's other messaging services
        for (ResolveInfo info : intentServices) {
            Context context = getApplicationContext();
            // An empty name stands for a missing serviceInfo, and the length check below skips it.
            String className = "";
            ServiceInfo serviceInfo = info.serviceInfo;
            if (serviceInfo != null) {
                className = info.serviceInfo.name;
            }
            // This class is excluded so the message is not passed back into itself. called.add
            // comes last, so only names that pass every other check are recorded, and it returns
            // false for a name already seen.
            if (serviceInfo != null && serviceInfo.packageName.equals(context.getPackageName())
                    && className.length() > 0
                    && !(this.getClass().getName().equals(className))
                    && called.add(className)
                    ) {

                AFLogger.afLog("trigger 'onMessageReceived' for class: " + className);

                try {
                    // Creates a new object with the class's no-argument constructor, separate from
                    // any instance the system may be running.
                    FirebaseMessagingService service = (FirebaseMessagingService)Class.forName(className).newInstance();
                    service.onMessageReceived(remoteMessage);
                } catch(ClassCastException cce) {
                    // Not a Firebase service; try it as a legacy GCM listener
                    try {
                        GcmListenerService service = (GcmListenerService)Class.forName(className).newInstance();
                        Bundle bundle = new Bundle();
                        // Each data entry becomes a string in the bundle; for example,
                        // {"af":"1","k":"v"} gives keys af and k, and the sender comes from
                        // getFrom().
                        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                            bundle.putString(entry.getKey(), entry.getValue());
                        }
                        service.onMessageReceived(remoteMessage.getFrom(), bundle);
                    }
                    catch (Throwable error) {
                        AFLogger.afLog("error in Service "+className+": "+error.getClass().getName());
                    }
                }
                catch(Throwable error) {
                    // Only the error's class name is logged; its message and stack trace are
                    // dropped.
                    AFLogger.afLog("error in Service "+className+": "+error.getClass().getName());
                }
            }
        }
    }

}
