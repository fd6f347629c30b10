/*
 * Runs as one JUnit test under Robolectric and prints what each screen shows. It starts a backend
 * server and a tracking server. It sets the gamota_login_url and gamota_api_url system properties
 * to the backend's URL and sets the tracking library's server URL to the tracking server. The
 * steps drive, in order, the login screen, a quick sign-in, a tap on the floating button that
 * opens the account centre, a send on the AppsFlyer test screen, and the AIR extension's
 * functions. It then prints every request both servers received and stops them. Between steps the
 * main looper is idled so that posted callbacks and responses reach the views before printing.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.appsflyer.AppsFlyerTestActivity;
import com.appsflyer.props.AFProperties;
import com.example.appsflyeraaextension.AppsFlyerExtension;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.R;
import com.selrifen.v5.ui.SignInActivity;
import com.selrifen.v5.widget.FloatingButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.content.Intent;

import java.time.Duration;
import java.util.Map;

import server.BackendServer;
import server.TrackingServer;

/**
 * The start: runs the program's own start classes in Robolectric, the Android host's stand-in, with
 * the stand-in servers on 127.0.0.1, and prints what each screen shows and what the servers received.
 * Run it with the README's start command (it is not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        TrackingServer tracking = new TrackingServer();
        System.setProperty("gamota_login_url", backend.url());
        System.setProperty("gamota_api_url", backend.url());
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AFProperties.getInstance().set(AFProperties.SERVER_URL, tracking.url());

        Intent login = new Intent().putExtra("fragment", "EntryFragment");
        show("BaseActivity, login screen", Robolectric.buildActivity(BaseActivity.class, login).setup().get());

        Activity signIn = Robolectric.buildActivity(SignInActivity.class,
                new Intent().putExtra("loginType", "login_quick")).setup().get();
        // Waits up to 300 rounds of 10 ms (about 3 s) and stops early once the activity finishes.
        // The sleep lets responses arrive on other threads, and idle then runs the callbacks they
        // post to the main thread.
        for (int i = 0; i < 300 && !signIn.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A finishing activity's window can still be printed, so the title records whether sign-in
        // ended.
        show("SignInActivity, login_quick (finished: " + signIn.isFinishing() + ")", signIn);

        // The game's part: a plain activity of its own shows the floating button; a tap on it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // commit adds the button's view to the game's window manager, where the loop below finds
        // it.
        new FloatingButton(game, false, false).commit();
        // Advances the main looper's clock by 1.5 s so delayed posts run before the button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        WindowManager windowManager = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists every view added to it; only the window holding
        // float_view_id receives the touches.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (window.findViewById(R.id.float_view_id) != null) {
                // A down at (10,10) and an up at (12,12) form a press with a 2-pixel move, both
                // with event time 0.
                window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 12, 0));
            }
        }
        // The tap started an activity from the game, and its intent is rebuilt here as a
        // BaseActivity.
        Activity centre = Robolectric.buildActivity(BaseActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // A fixed wait of about 3 s with no exit condition, since nothing here signals that the
        // centre has finished loading.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        show("BaseActivity, account centre opened by a tap on the FloatingButton", centre);

        Activity test = Robolectric.buildActivity(AppsFlyerTestActivity.class).setup().get();
        test.findViewById(com.appsflyer.R.id.afSendEvent).performClick();
        // Waits up to about 3 s for the tracking server's first request. The extra sleep and 1 s
        // of looper time let the screen's log show the result.
        for (int i = 0; i < 300 && tracking.received.isEmpty(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show("AppsFlyerTestActivity after send event", test);

        // The AIR runtime's part: initialize the extension, make a context, call its functions.
        AppsFlyerExtension extension = new AppsFlyerExtension();
        extension.initialize();
        // The context needs an activity set before its functions are called.
        FREContext context = extension.createContext(null);
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Map<String, FREFunction> functions = context.getFunctions();
        functions.get("startTracking").call(context, new FREObject[] {FREObject.newObject("airDevKey")});
        functions.get("trackEvent").call(context,
                new FREObject[] {FREObject.newObject("level_up"), FREObject.newObject("3")});
        System.out.println("== AIR extension: functions " + functions.keySet());
        // Gives the extension's requests time to reach the tracking server before its list is
        // printed.
        Thread.sleep(1000);

        System.out.println("== Backend stand-in received:");
        for (String call : backend.calls()) {
            System.out.println("   " + call);
        }
        System.out.println("== Tracking stand-in received:");
        for (TrackingServer.Received received : tracking.received) {
            System.out.println("   " + received.status + " " + received.path + " " + received.body);
        }
        backend.stop();
        tracking.stop();
    }

    /**
     * Prints the title and the visible view tree. The latest toast is kept for the whole run, so
     * the toast printed may come from an earlier step.
     */
    private static void show(String title, Activity activity) {
        System.out.println("== " + title);
        print(activity.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Walks the tree depth-first and skips any view that is not shown, along with its children. A
     * TextView prints its text, or its hint in brackets when empty; an empty field with hint
     * "Email" prints "[Email]", and a null hint prints "[null]". Line breaks are indented to stay
     * under the entry. Other views print their content description when one is set.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("   " + view.getClass().getSimpleName() + ": " + shown.replace("\n", "\n      "));
        } else if (view.getContentDescription() != null) {
            System.out.println("   " + view.getClass().getSimpleName() + ": (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
