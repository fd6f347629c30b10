/*
 * Exercises the top-up page of the UserAbout screen against a local backend, with a billing object
 * bound wherever the app binds to Play's in-app billing service. Packages from the backend's
 * payment config fill a grid. A tap creates a bill code and asks for confirmation, and the
 * purchase result handed back through onActivityResult is confirmed with the backend, reported to
 * the SDKCallback and consumed. Each test starts a backend, signs in, binds the billing object and
 * installs a callback that records into the game list. stopServer removes that callback.
 */
package com.selrifen.v5.ui;

import static com.selrifen.v5.ui.BaseActivityTest.await;
import static com.selrifen.v5.ui.BaseActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.selrifen.v5.R;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.database.LogReceiptHelper;
import com.selrifen.v5.model.GMOPaymentResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
    /**
     * Product id used as packageID to narrow the grid to one package, and expected back in the
     * payment callback.
     */
    private static final String GOLD500 = "com.selrifen.v5.gold500";
    /**
     * Callback calls in order: "closeLogin", "closePayment" or "paid <productId> <result
     * productId>".
     */
    private final List<String> game = new ArrayList<>();
    /**
     * Stays -1 until consumePurchase runs, then holds its response code. 0 means the purchase was
     * consumed.
     */
    private final AtomicInteger consumed = new AtomicInteger(-1);
    private BackendServer server;
    private PlayBillingStandIn billing;

    @Before
    public void signIn() throws Exception {
        // Robolectric keeps this library singleton across tests, with the receivers of earlier
        // tests' top-up pages (never destroyed) that would take this test's payment result too.
        Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        // With the field cleared, the next getInstance call builds a new manager that has no
        // receivers from earlier tests.
        local.set(null, null);
        server = BaseActivityTest.startBackend();
        // Top-up needs a signed-in session, so the session is set up before any page opens.
        BaseActivityTest.signIn();
        Application app = RuntimeEnvironment.getApplication();
        billing = new PlayBillingStandIn(app) {
            @Override
            public synchronized int consumePurchase(int apiVersion, String packageName, String token) {
                // Records the parent's result before returning it, so tests can wait for
                // consumption to happen.
                consumed.set(super.consumePurchase(apiVersion, packageName, token));
                return consumed.get();
            }
        };
        // Any bindService call for this action and package gets the billing object above as its
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), billing);
        SelriFen.getInstance().sdkCallback = new SelriFen.SDKCallback() {
            public void onCloseLoginView() {
                game.add("closeLogin");
            }

            public void onClosePaymentView() {
                game.add("closePayment");
            }

            public void onPaymentSuccess(GMOPaymentResult paymentResult, String productId) {
                game.add("paid " + productId + " " + paymentResult.getProductId());
            }
        };
    }

    @After
    public void stopServer() {
        SelriFen.getInstance().sdkCallback = null;
        server.stop();
    }

    private BaseActivity openTopUp(String packageID) throws Exception {
        // Opens the first tab of UserAbout. A null packageID shows every package in the config.
        BaseActivity about = open(BaseActivity.class, "fragment", "UserAbout", "tabHostCurentItem", 0, "packageID", packageID);
        final GridView grid = about.findViewById(R.id.packagesItem);
        // The adapter is set only after the payment config arrives, so the wait is needed before
        // counting or tapping.
        await(() -> grid.getAdapter() != null);
        return about;
    }

    private static void tap(BaseActivity about, int position) {
        GridView grid = about.findViewById(R.id.packagesItem);
        // No item view is passed, and the position doubles as the row id.
        grid.performItemClick(null, position, position);
    }

    /** Taps the package, confirms its bill code and has the stand-in take the payment. */
    private Intent buy(BaseActivity about) throws Exception {
        tap(about, 0);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = confirm.findViewById(android.R.id.message);
        // The confirmation message ends with the bill code the backend created for this tap.
        assertTrue(message.getText().toString(), message.getText().toString().endsWith("billID: BILL1"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase was launched through an IntentSender with request code 1001, the same code
        // the tests use when delivering results.
        assertEquals(1001, shadowOf(about).getLastIntentSenderRequest().requestCode);
        // The billing object builds the result intent of a paid purchase, which the test later
        // delivers through onActivityResult.
        return billing.pay();
    }

    @Test
    public void paymentConfigFillsGridAndUnsupportedBillingSaysSo() throws Exception {
        // Without a packageID the config gives two packages. GOLD500 leaves one.
        assertEquals(2, ((GridView) openTopUp(null).findViewById(R.id.packagesItem)).getCount());
        BaseActivity one = openTopUp(GOLD500);
        assertEquals(1, ((GridView) one.findViewById(R.id.packagesItem)).getCount());

        // Billing support was never turned on in this test, so the tap only shows the
        // in_app_support toast and asks the backend for no bill code.
        tap(one, 0);
        assertEquals(one.getString(R.string.in_app_support), ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("sdk/create-bill-code"));
    }

    @Test
    public void paidPurchaseIsConfirmedReportedAndConsumed() throws Exception {
        billing.setBillingSupported(true);
        final BaseActivity about = openTopUp(GOLD500);
        shadowOf(about).callOnActivityResult(1001, Activity.RESULT_OK, buy(about));
        // Both conditions matter: the page closes after confirmation, and consumption runs on the
        // billing object, which may finish after the page closes.
        await(() -> about.isFinishing() && consumed.get() == 0);
        assertTrue(server.calls().contains("sdk/log-receipt-confirm"));
        assertTrue(server.calls().contains("sdk/google-receipt-confirm"));
        // The success callback carries GOLD500 both as its argument and in the result, and comes
        // before the payment view closes.
        assertEquals("[paid " + GOLD500 + " " + GOLD500 + ", closePayment]", game.toString());
    }

    @Test
    public void unconfirmedReceiptIsStoredOnce() throws Exception {
        billing.setBillingSupported(true);
        BaseActivity about = openTopUp(null);
        Intent paid = buy(about);
        // Stopping the backend makes receipt confirmation fail, which sends the receipt to the
        // local log_receipt table instead.
        server.stop();
        LogReceiptHelper db = new LogReceiptHelper(about);
        String[] signature = {paid.getStringExtra("INAPP_DATA_SIGNATURE")};
        // Delivering the same paid result twice must still leave exactly one row for its
        // signature.
        for (int round = 0; round < 2; round++) {
            shadowOf(about).callOnActivityResult(1001, Activity.RESULT_OK, paid);
            shadowOf(Looper.getMainLooper()).idle();
            // The progress dialog shown for this round is the latest dialog once the looper has
            // run, and the row is counted only after it closes.
            final Dialog progress = ShadowDialog.getLatestDialog();
            await(() -> !progress.isShowing());
            assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "log_receipt", "signature = ?", signature));
        }
        assertFalse(about.isFinishing());
        // With confirmation failing, the page stays open and the game is told nothing.
        assertTrue(game.isEmpty());
    }

    @Test
    public void nonZeroResponseCodeShowsBillingMessageAndCloses() throws Exception {
        BaseActivity about = openTopUp(null);
        // A response code of 1 is shown with the billing_response_user_canceled text, closes the
        // page, and is never confirmed with the backend.
        shadowOf(about).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(about.getString(R.string.billing_response_user_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(about.isFinishing());
        assertFalse(server.calls().contains("sdk/google-receipt-confirm"));
    }
}
