/*
 * Runs the in-app purchase flow of a payment screen against the Play Store billing service and the
 * app's own server. On view creation it fetches an encrypted package list and shows it in a grid.
 * Tapping a package checks billing support, asks the server for a bill code, confirms with the
 * user and then launches the store purchase. The result comes back either through onActivityResult
 * or through a local broadcast with GOOGLE_PAYMENT_RESULT_ACTION. It is then sent to the server as
 * a backup log and for confirmation, and the purchase is consumed. initVariables must run before
 * the view is built, because it creates the network client, preferences and progress dialog that
 * later steps use.
 */
package com.selrifen.v5.ui.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.vending.billing.IInAppBillingService;
import com.selrifen.v5.GMOFBEventTracking;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.R;
import com.selrifen.v5.adapter.PackagesGridAdapter;
import com.selrifen.v5.commons.BillingHelper;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.database.LogReceipt;
import com.selrifen.v5.database.LogReceiptHelper;
import butterknife.ButterKnife;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.squareup.picasso.Picasso;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.model.PackagesModel;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment whose fields mService, responseData, signature, state and target carry billing state
 * between the asynchronous steps of one purchase.
 */
public class AboutGooglePaymentFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = AboutGooglePaymentFragment.this.getClass().getSimpleName();
    private NetworkOperator networkOperator;
    private IInAppBillingService mService;
    private GridView packagesItem;
    List<PackagesModel> packagesList;
    private Picasso picasso;
    private long mLastClickTime = 0;
    private ProgressDialog progressDialog;

    /**
     * Request code passed to startIntentSenderForResult; onActivityResult only processes results
     * that carry this code together with RESULT_OK.
     */
    public static final int REQUEST_GOOGLE_PAYMENT = 1001;
    public static final String GOOGLE_PAYMENT_RESULT_ACTION = "GP_RES_ACT";
    private String responseData;
    private String signature;
    /**
     * Sent with every receipt to the server and to the local log; it starts empty and no code in
     * this class reassigns it.
     */
    private String state = "";
    /**
     * Identifies the buyer to the server, built once in initVariables from the stored user name
     * and id.
     */
    private String target;
    private GooglePaymentResultReceiver googlePaymentResultReceiver;
    private FirebaseAnalytics mFirebaseAnalytics;
    private GamotaPreferencesHelper preferenceHelper;
    private EncryptedPreferences encryptedPreferences;
    private String appPackageName;
    private String packageID;
    LogReceipt logReceipt;
    LogReceiptHelper db;

    /**
     * Stores the package id in the fragment arguments so that it survives re-creation; onCreate
     * reads it back and it later filters the parsed package list.
     */
    public static AboutGooglePaymentFragment NewInstance(String packageID) {
        Bundle args = new Bundle();
        args.putString("packageID", packageID);
        AboutGooglePaymentFragment fragment = new AboutGooglePaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Assumes the fragment was built through NewInstance; without arguments getArguments returns
     * null and the lookup fails.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args =getArguments();
        packageID = args.getString("packageID");
    }

    /**
     * Prepares every helper used by later steps and starts binding the billing service. The
     * binding finishes asynchronously, so mService stays null until onServiceConnected runs, and
     * purchases must check for that.
     */
    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        picasso = Picasso.with(mContext);
        db = new LogReceiptHelper(mContext);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        appPackageName = mContext.getPackageName();

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        // For a stored name "abc" and id "42" this gives "username:abc|userid:42"; missing values
        // fall back to the empty defaults.
        target = "username:" + encryptedPreferences.getString("userName", "") + "|userid:" + encryptedPreferences.getString("userId", "");
        // Routes broadcast payment results into the same processPaymentResult used by
        // onActivityResult, so both delivery paths share one handling.
        GooglePaymentResultCallback googlePaymentResultCallback = new GooglePaymentResultCallback() {
            @Override
            public void onReceiveResultData(Intent data) {
                processPaymentResult(data);
            }
        };
        googlePaymentResultReceiver = new GooglePaymentResultReceiver(googlePaymentResultCallback);
        IntentFilter filter = new IntentFilter();
        filter.addAction(GOOGLE_PAYMENT_RESULT_ACTION);
        // Registered with the activity's LocalBroadcastManager; onDestroy unregisters the same
        // receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(googlePaymentResultReceiver, filter);
    }

    @Override
    public void loadData() {

    }

    /**
     * Inflates the grid, sizes it for the orientation, then starts loading packages, so the grid
     * is empty until the config request answers.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_google_payment, container, false);
        ButterKnife.bind(this, mParent);

        packagesItem =  ButterKnife.findById(mParent, R.id.packagesItem);
        // Landscape gets 4 columns and every other orientation gets 2.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            packagesItem.setNumColumns(4);
        } else {
            packagesItem.setNumColumns(2);
        }

        clientGetPaymentConfig();
        // The open-payment-view event is tracked only for a logged-in user, since
        // createLoginResult needs the stored login data.
        if(encryptedPreferences.getBoolean("isLogin", false)){
            GMOUserLoginResult result = createLoginResult();
            GMOFBEventTracking.trackOpenPaymentView(mFirebaseAnalytics, result);
        }
        return mParent;
    }

    /**
     * Handles the close and help buttons; any other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.com_gamota_btn_close) {
            // The SDK callback is optional, so the host is told about the close only if it
            // registered one, but the activity is finished either way.
            if (SelriFen.getInstance().sdkCallback != null) {
                SelriFen.getInstance().sdkCallback.onClosePaymentView();
            }
            getActivity().finish();
        } else if (viewId == R.id.com_gamota_btn_help) {
            showHelp(true, R.menu.menu_support_auth);
}
    }

    /**
     * This method is used to get Payment Configuration
     * and show its packages
     */
    private void clientGetPaymentConfig() {
        // The progress dialog is dismissed first in both the success and the failure callbacks, so
        // it never stays up after the request ends.
        showDialog();
        networkOperator.clientGetPaymentConfig(new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonEncryptObject = JsonUtil.getResponseData(response);
                if (jsonEncryptObject != null) {
                    try {
                        // The response wrapper carries errorCode and an encrypted data field; a
                        // non-zero code or empty data leaves the grid without an adapter and shows
                        // no message.
                        int code = jsonEncryptObject.getInt("errorCode");
                        if (code == 0) {
                            String data = jsonEncryptObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                // The payload is decrypted with a fixed key before it is parsed as
                                // JSON; the result must hold a "packages" array for the grid to be
                                // filled.
                                String decrypt_data = Util.getDecryptData("OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=", data);
                                Log.e("fap_config", decrypt_data);
                                JSONObject jsonObject = new JSONObject(decrypt_data);
                                if (jsonObject.has("packages")) {
                                    // The list is kept in a field because the click listener reads
                                    // entries by grid position, so adapter and list must stay in
                                    // step.
                                    packagesList = JsonUtil.parsePackages(jsonObject, packageID);
                                    packagesItem.setAdapter(new PackagesGridAdapter(mContext, packagesList, picasso));
                                    packagesItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                            // Billing support is checked at click time rather than
                                            // at load time, because the service may bind after the
                                            // grid is shown.
                                            if (!isBillingSupported()) {
                                                BillingHelper.displayMessage(mContext, getString(R.string.in_app_support));
                                                return;
                                            }

                                            createBillCode(packagesList.get(position).getPackageId(), packagesList.get(position).getAmount(),
                                                    packagesList.get(position).getValue(), packagesList.get(position).getCurrency());
                                        }
                                    });
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed decrypted payload and a null wrapper lead to the same error
                        // dialog text.
                        ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
                    }
                } else {
                    ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.com_gamota_error) + ". JsonObject = null");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                dimissDialog();
                ErrorNotifier.showErrorToast(mContext, mContext.getString(R.string.com_gamota_network_error));
            }
        });
    }

    /**
     * Keeps mService in step with the binding; after a disconnect it is null again, which
     * purchaseItem and isBillingSupported both check.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Asks the billing service, API version 3, for a buy intent for the SKU as an in-app product.
     * It then launches it from the activity with REQUEST_GOOGLE_PAYMENT so that the result can be
     * matched in onActivityResult.
     */
    private void purchaseItem(String sku, String amount) {
        if (mService == null) {
            showErrorWithMessage("Service is not binded");
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", "");
            // The service returns the launch intent in the "BUY_INTENT" entry; a missing entry
            // ends the purchase with a toast.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                        REQUEST_GOOGLE_PAYMENT, new Intent(), 0, 0, 0);
            } else {
                showErrorWithMessage("BuyIntent is nil");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the purchase so that the same product can be bought again. consumePurchase is a
     * blocking remote call, so it runs in doInBackground off the main thread. The response code is
     * returned but onPostExecute takes no action on it.
     */
    private void consumeItem(final String responseData) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Integer in) {
                super.onPostExecute(in);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                int response = 0;
                try {
                    // The purchase token is pulled out of the raw purchase JSON by
                    // Util.getPurchaseToken.
                    response = mService.consumePurchase(3, mContext.getPackageName(),
                            Util.getPurchaseToken(responseData));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return response;
            }
        };
        task.execute();
    }

    /**
     * Any other request code, or a cancel or failure result, shows a toast and closes the
     * activity; only an OK result with the payment code reaches processPaymentResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("", "GooglePayment: requestCode:" + requestCode + ",resultCode:" + resultCode + ",data is null?" + (null == data));

        if (requestCode == REQUEST_GOOGLE_PAYMENT && resultCode == Activity.RESULT_OK) {
            processPaymentResult(data);
        } else {
            showErrorWithMessage("Make google payment fail");
            getActivity().finish();
        }
    }

    /**
     * On response code 0 the purchase data and signature are saved in fields. Three steps then
     * start in order: the backup log to the server, the confirmation request and the consumption.
     * They are all asynchronous, so consumption does not wait for the server's answer.
     */
    private void processPaymentResult(Intent data) {
        int responseCode = getResponseCodeFromIntent(data);
        if (responseCode == 0) {
            responseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            logReceiptConfirm(responseData, state, target, signature);
            requestConfirmPayment(responseData, signature, state, target);
            consumeItem(responseData);
        } else {
            // A non-zero code is shown through BillingHelper and the activity is closed, so a
            // declined or cancelled purchase never reaches the server.
            BillingHelper.showResponseCode(mContext, responseCode);
            getActivity().finish();
        }
    }

    /** If confirming the payment with the server fails,
     *  the receipt is stored in the local database unless it is already there*/
    private void logGGPM(String logResponse,String logState,String logTarget,String logSignature){
        // The stored receipt is looked up by its signature; a new row with the current timestamp
        // is written only when the stored signature differs, so a retried failure does not log the
        // same receipt twice.
        String signatureDB = db.getLogReceipt(logSignature).getSignature();
        if (!signatureDB.equals(logSignature)){
            int time = Util.getTimeStamp();
            logReceipt = new LogReceipt(logResponse,logState,logTarget,logSignature, Integer.toString(time));
            db.createLogReceipt(logReceipt);
        }
    }

    /**
     * Returns true only when the service answers with a code of zero or less. response starts at
     * 1, so an unbound service or a RemoteException counts as unsupported.
     */
    public boolean isBillingSupported() {
        /**
         * check whether in-app billing is supported
         */
        int response = 1;

        try {
            if (mService != null)
                response = mService.isBillingSupported(3, mContext.getPackageName(), "inapp");
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (response > 0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Sends the receipt, signature, state and target to the server for confirmation. On errorCode
     * 0 it builds a GMOPaymentResult from the receipt JSON, tracks the purchase, notifies the SDK
     * callback and closes the activity. A network failure stores the receipt locally through
     * logGGPM.
     */
    private void requestConfirmPayment(String receipt, String signature, String state, String target) {
        showDialog();
        networkOperator.confirmPayment(receipt, signature, state, target, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int code = jsonObject.getInt("errorCode");
                        if (code == 0) {
                            String message = jsonObject.getString("message");

                            try {
                                // The receipt is the store's purchase JSON; packageName,
                                // productId, purchaseTime and purchaseState are copied into the
                                // result passed to the host.
                                JSONObject ggPaymentObj = new JSONObject(receipt);
                                GMOPaymentResult gamotaPaymentResult = new GMOPaymentResult();
                                gamotaPaymentResult.setPackageName(ggPaymentObj.getString("packageName"));
                                gamotaPaymentResult.setProductId(ggPaymentObj.getString("productId"));
                                gamotaPaymentResult.setPurchaseTime(ggPaymentObj.getInt("purchaseTime"));
                                gamotaPaymentResult.setPurchaseState(ggPaymentObj.getInt("purchaseState"));

                                // The purchase is tracked both in Firebase Analytics and on the
                                // server through saveEventTracking, but only for a logged-in user.
                                if(encryptedPreferences.getBoolean("isLogin", false)){
                                    GMOUserLoginResult result = createLoginResult();
                                    GMOFBEventTracking.trackAppPurchase(mFirebaseAnalytics, result, ggPaymentObj);
                                    saveEventTracking("app_purchase",receipt);
                                }

                                if (SelriFen.getInstance().sdkCallback != null) {
                                    SelriFen.getInstance().sdkCallback.onPaymentSuccess(gamotaPaymentResult, ggPaymentObj.getString("productId"));
                                    SelriFen.getInstance().sdkCallback.onClosePaymentView();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The server's success message is shown as a toast even when the
                            // receipt JSON could not be parsed, and the activity is closed in both
                            // cases.
                            showErrorWithMessage(message);
                            getActivity().finish();


                        } else {
                            // For a server message "Invalid receipt" and code 5 the toast reads
                            // "Invalid receipt. Code = [5]", and the screen stays open.
                            showErrorWithMessage(jsonObject.getString("message") + ". Code = [" + code + "]");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                logGGPM(receipt, state, target, signature);
                dimissDialog();
            }
        });
    }

    /**
     * Asks the server to create a bill code for the package and amount before any store purchase,
     * then shows a confirmation dialog built from the value, currency and bill code. The packageID
     * parameter hides the field of the same name and is used as the store SKU.
     */
    private void createBillCode(final String packageID, final String amount, final String value, final String currency) {
        showDialog();
        networkOperator.createBillCode(packageID, amount, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                dimissDialog();
                JSONObject jsonObject = JsonUtil.getResponseData(response);
                if (jsonObject != null) {
                    try {
                        int code = jsonObject.getInt("errorCode");
                        if (code == 0) {
                            final String billCode = jsonObject.getString("billCode");
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button starts the purchase; Cancel falls
                                    // to the default case and simply closes the dialog.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            purchaseItem(packageID, amount);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setCancelable(false);
                            builder.setMessage("Bạn có muốn mua gói " + value + " " + currency + ", billID: " + billCode)
                                    .setPositiveButton("OK", dialogClickListener)
                                    .setNegativeButton("Cancel", dialogClickListener).show();

                        } else {
                            // A non-zero errorCode shows the server's message in a dialog with no
                            // further action.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setCancelable(false);
                            builder.setMessage(jsonObject.getString("message")).setPositiveButton("OK", null).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dimissDialog();
            }
        });
    }

    /**
     * Sends the receipt to the server as a backup copy.
     */
    private void logReceiptConfirm(String receipt, String state, String target, String signature){
        // Both callbacks are empty, so the purchase flow goes on whether or not this backup call
        // succeeds.
        networkOperator.logReceiptConfirm(receipt , state ,target, signature, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Reads RESPONSE_CODE from the result extras and accepts it as an Integer, or as a Long cast
     * down to int. Any other type throws a RuntimeException, which is not caught in
     * processPaymentResult.
     */
    private int getResponseCodeFromIntent(Intent i) {
        Object o = i.getExtras().get("RESPONSE_CODE");
        if (o == null) {
            // A missing response code is treated as OK
            return 0;
        } else if (o instanceof Integer) {
            return ((Integer) o).intValue();
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        } else {
            throw new RuntimeException("Unexpected type for intent response code: " + o.getClass().getName());
        }
    }

    /**
     * Lets the broadcast receiver hand the result intent to the fragment without knowing how it is
     * processed.
     */
    private interface GooglePaymentResultCallback {
        void onReceiveResultData(Intent data);
    }

    /**
     * Receives local broadcasts and passes on only those whose action equals
     * GOOGLE_PAYMENT_RESULT_ACTION.
     */
    private class GooglePaymentResultReceiver extends BroadcastReceiver {

        private GooglePaymentResultCallback googlePaymentResultCallback;

        public GooglePaymentResultReceiver(GooglePaymentResultCallback googlePaymentResultCallback) {
            this.googlePaymentResultCallback = googlePaymentResultCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits it, which also
            // guards against a null intent or action.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(GOOGLE_PAYMENT_RESULT_ACTION)) {
                if (googlePaymentResultCallback != null) {
                    googlePaymentResultCallback.onReceiveResultData(intent);
                }
            }
        }
    }

    /**
     * Undoes the two registrations made in initVariables; any exception from the unregister step
     * is swallowed so that teardown goes on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mContext != null && mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }

        if (googlePaymentResultReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(googlePaymentResultReceiver);
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * This method is used to send a tracking event
     * with its parameters to the server
     */
    private void saveEventTracking(String eventKey, String eventParams){
        // Sends the event without waiting: both callbacks are empty, so a failure is not retried
        // or reported.
        networkOperator.saveEventTracking(eventKey, eventParams, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * This method is used to show and dimiss dialogue
     * and some methods to show error message with Toast
     */
    private void showDialog() {
        // The isShowing check makes nested requests safe: a second show while the dialog is up
        // does nothing.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Likewise, dismissing an already hidden dialog does nothing, so every callback can call this
     * without tracking state.
     */
    private void dimissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a fixed Vietnamese error text as a toast.
     */
    private void showErrorDefault() {
        ErrorNotifier.showErrorToast(mContext, "Có lỗi xảy ra, vui lòng thử lại");
    }

    /**
     * Shows the given text as a toast, used both for errors and for the server's success message.
     */
    private void showErrorWithMessage(String message) {
        ErrorNotifier.showErrorToast(mContext, message);
    }
}
