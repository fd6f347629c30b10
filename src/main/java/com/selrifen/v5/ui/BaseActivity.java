/*
 * Hosts one SDK screen per activity. onCreate picks a fragment from the "fragment" extra and adds
 * it only on a first creation, and it finishes at once for an unknown key. onActivityResult sends
 * the Play purchase result either out as a local broadcast or into the hosted fragments.
 */
package com.selrifen.v5.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.selrifen.v5.R;
import com.selrifen.v5.ui.fragment.AboutFragment;
import com.selrifen.v5.ui.fragment.AboutGooglePaymentFragment;
import com.selrifen.v5.ui.fragment.AboutSupportFragment;
import com.selrifen.v5.ui.fragment.AlertFragment;
import com.selrifen.v5.ui.fragment.AlertFullScreenFragment;
import com.selrifen.v5.ui.fragment.AlertWebviewFragment;
import com.selrifen.v5.ui.fragment.BrowserFragment;
import com.selrifen.v5.ui.fragment.EntryFragment;
import com.selrifen.v5.ui.fragment.UserInfoFragment;

/**
 * Hosts one of the SDK's screens, chosen by the "fragment" extra, and hands the billing result of
 * the top-up flow on to its page.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_gamota_activity_base);
        // After a recreation the fragment manager restores the earlier fragment itself, so adding
        // one here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = createFragment(getIntent());
        // A missing or unknown key leaves nothing to show, so the activity closes rather than show
        // an empty container.
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.com_gamota_base_container, fragment).commit();
    }

    private Fragment createFragment(Intent intent) {
        String key = intent.getStringExtra("fragment");
        // These two extras are read for every key but are passed only to the three alert screens.
        String jsonStringData = intent.getStringExtra("jsonStringData");
        String actionType = intent.getStringExtra("actionType");
        if ("UserAbout".equals(key)) {
            // A missing int extra defaults to 0, and a missing packageID is passed as null.
            return AboutFragment.NewInstance(intent.getIntExtra("tabHostCurentItem", 0), intent.getStringExtra("packageID"));
        } else if ("SupportPayment".equals(key)) {
            return new AboutSupportFragment();
        } else if ("EntryFragment".equals(key)) {
            return EntryFragment.NewInstance(intent.getIntExtra("viewPagerCurentItem", 0));
        } else if ("UserInfoFragment".equals(key)) {
            return UserInfoFragment.NewInstance(intent.getBooleanExtra("isForceUpdate", false));
        } else if ("AlertFragment".equals(key)) {
            return AlertFragment.NewInstance(jsonStringData, actionType);
        } else if ("AlertFullScreenFragment".equals(key)) {
            return AlertFullScreenFragment.NewInstance(jsonStringData, actionType, intent.getStringExtra("htmlData"));
        } else if ("AlertWebviewFragment".equals(key)) {
            return AlertWebviewFragment.NewInstance(jsonStringData, actionType);
        } else if ("BrowserFragment".equals(key)) {
            return BrowserFragment.NewInstance(intent.getStringExtra("url"));
        }
        return null;
    }

    /**
     * The top-up page starts the purchase from this activity: a completed purchase reaches it as
     * the GOOGLE_PAYMENT_RESULT_ACTION local broadcast, any other outcome through its
     * onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the purchase request is routed below; any other result goes no further than the
        // super call.
        if (requestCode != AboutGooglePaymentFragment.REQUEST_GOOGLE_PAYMENT) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            // putExtras copies every extra of the billing intent onto the broadcast, so receivers
            // read them under the same keys.
            Intent result = new Intent(AboutGooglePaymentFragment.GOOGLE_PAYMENT_RESULT_ACTION).putExtras(data);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        } else {
            // A cancelled or failed purchase, or RESULT_OK without data, goes to each hosted
            // fragment, so the top-up page sees it through its own onActivityResult.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
