package com.selrifen.v5.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;
import com.selrifen.v5.model.GMOUserLoginResult;

/**
 * Base of the SDK's screens: gives them the host context, the stored session and settings, runs
 * initVariables() once when the fragment is created and loadData() once its first view exists,
 * and holds the help menu, the browser screen and the login result shared by the screens.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected View mParent;
    protected EncryptedPreferences encryptedPreferences;
    protected GamotaPreferencesHelper preferenceHelper;
    private boolean dataLoaded;

    public abstract void initVariables();

    public abstract void loadData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach always runs before onCreate, so mContext is set by the time onCreate uses it.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same encryption password as NetworkOperator is needed, because both read and write
        // the same session keys.
        encryptedPreferences = new EncryptedPreferences.Builder(mContext).withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER").build();
        preferenceHelper = GamotaPreferencesHelper.getInstance().init(mContext);
        // This runs before any view exists, so initVariables must not use mParent.
        initVariables();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A tab that is detached and attached again gets a new view, but its data is loaded once.
        if (!dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    /**
     * Pops up the items of menuRes (R.menu.menu_support before sign-in, R.menu.menu_support_auth
     * after it, as isLogin tells) over this screen; an item opens its page or screen.
     */
    public void showHelp(boolean isLogin, int menuRes) {
        // mParent is the popup's anchor. This class never sets it, so a subclass must assign its
        // view before calling showHelp.
        PopupMenu popupMenu = new PopupMenu(mContext, mParent);
        popupMenu.inflate(menuRes);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning false for a non-help id leaves the click to other handlers.
                return openHelpItem(item.getItemId());
            }
        });
        popupMenu.show();
    }

    /**
     * Opens the page or screen of a help menu item; false for an id that is not a help item.
     */
    protected boolean openHelpItem(int itemId) {
        if (itemId == R.id.com_gamota_help_forgot_password) {
            doShowBrowser(preferenceHelper.getSupportForgotPassword());
        } else if (itemId == R.id.com_gamota_help_terms) {
            doShowBrowser(preferenceHelper.getTerms());
        } else if (itemId == R.id.com_gamota_help_user_info) {
            // Opens a new BaseActivity on top, so the current screen stays underneath.
            startActivity(new Intent(mContext, BaseActivity.class).putExtra("fragment", "UserInfoFragment"));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Opens url in the SDK's browser screen.
     */
    public void doShowBrowser(String url) {
        // Each call starts a new BaseActivity above the current screen; a null url is passed on as
        // it is.
        Intent intent = new Intent(mContext, BaseActivity.class);
        intent.putExtra("fragment", "BrowserFragment");
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * The signed-in user's result, built from the session stored at login.
     */
    public GMOUserLoginResult createLoginResult() {
        GMOUserLoginResult result = new GMOUserLoginResult();
        result.setUserName(encryptedPreferences.getString("userName", ""));
        result.setLoginType(encryptedPreferences.getString("loginType", ""));
        result.setUserId(encryptedPreferences.getString("userId", ""));
        result.setEmail(encryptedPreferences.getString("userEmail", ""));
        result.setAccessToken(encryptedPreferences.getString("accessToken", ""));
        // The host app's package, the same for every screen of this SDK in that app.
        result.setPackageName(mContext.getPackageName());
        return result;
    }
}
