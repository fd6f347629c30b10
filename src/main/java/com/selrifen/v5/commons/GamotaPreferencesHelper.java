/*
 * Wraps one SharedPreferences file behind a singleton. init must run before any getter or setter,
 * because it sets both the preferences and the application context that the defaults are read
 * from. Most string getters fall back to an empty string, a few to the default language or to link
 * resources, and booleans default to false. Writes use apply, so they are queued and the call
 * returns before they reach disk.
 */
package com.selrifen.v5.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.selrifen.v5.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's plain settings, kept in SharedPreferences: language, age warning, support and terms
 * links, the cached login session, quick-login credentials and device id, float-button links,
 * statuses and start-up menu, alerts hidden for today and the force-update counter.
 */
public class GamotaPreferencesHelper {
    private static final String PREFS_NAME = "gamota_preferences";
    private static final String KEY_LANG = "lang";
    private static final String KEY_TERMS = "terms";
    private static final String KEY_AGE_WARNING_STATUS = "age_warning_status";
    private static final String KEY_AGE_WARNING_MESSAGE = "age_warning_message";
    private static final String KEY_AGE_WARNING_IMAGE = "age_warning_image";
    private static final String KEY_SUPPORT_FORGOT_PASSWORD = "support_forgot_password";
    private static final String KEY_CACHE_SESSION_USER_ID = "cache_login_session_user_id";
    private static final String KEY_CACHE_SESSION_USERNAME = "cache_login_session_username";
    private static final String KEY_QUICK_LOGIN_USERNAME = "quick_login_username";
    private static final String KEY_QUICK_LOGIN_PASSWORD = "quick_login_password";
    private static final String KEY_GMO_DEVICE_ID = "gmo_device_id";
    private static final String KEY_FORCE_UPDATE_INFO_QUICK_LOGIN = "force_update_info_quick_login";
    private static final String KEY_FLOAT_NEWS_LINK = "float_button_news_link";
    private static final String KEY_FLOAT_EVENT_LINK = "float_button_event_link";
    private static final String KEY_FLOAT_GC_LINK = "float_button_gc_link";
    private static final String KEY_FLOAT_NEWS_STATUS = "float_button_news_status";
    private static final String KEY_FLOAT_EVENT_STATUS = "float_button_event_status";
    private static final String KEY_FLOAT_GC_STATUS = "float_button_gc_status";
    private static final String KEY_FLOAT_STARTUP_MENU = "float_button_startup_menu";
    /**
     * A prefix: the alert id is appended, so alert 42 is stored under not_show_today_42.
     */
    private static final String KEY_NOT_SHOW_TODAY = "not_show_today_";

    /**
     * Created eagerly with no preferences; they exist only after init.
     */
    private static final GamotaPreferencesHelper INSTANCE = new GamotaPreferencesHelper();

    private SharedPreferences preferences;
    private Context context;

    public static GamotaPreferencesHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context rather than the one passed in, so the singleton does not hold
     * an activity. Returns this so calls can be chained.
     */
    public GamotaPreferencesHelper init(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return this;
    }

    private String getString(String key) {
        // A missing key reads as an empty string, never null.
        return preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        // apply writes asynchronously and reports no failure to the caller.
        preferences.edit().putString(key, value).apply();
    }

    private void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /** "vi" until the user picks another language. */
    public String getLang() {
        return preferences.getString(KEY_LANG, "vi");
    }

    public void setLang(String lang) {
        putString(KEY_LANG, lang);
    }

    /** The stored link, else the gamota_terms_url setting. */
    public String getTerms() {
        return preferences.getString(KEY_TERMS, context.getString(R.string.gamota_terms_url));
    }

    public boolean getAgeWarningStatus() {
        // False until a value is stored under the age warning key.
        return preferences.getBoolean(KEY_AGE_WARNING_STATUS, false);
    }

    public String getAgeWarningMessage() {
        return getString(KEY_AGE_WARNING_MESSAGE);
    }

    public String getAgeWarningImage() {
        return getString(KEY_AGE_WARNING_IMAGE);
    }

    /** The stored link, else the gamota_forgot_password_url setting. */
    public String getSupportForgotPassword() {
        // The resource default is read on each call, so it applies until a link is stored.
        return preferences.getString(KEY_SUPPORT_FORGOT_PASSWORD, context.getString(R.string.gamota_forgot_password_url));
    }

    public void setCacheLoginSessionUserID(String userId) {
        putString(KEY_CACHE_SESSION_USER_ID, userId);
    }

    public String getCacheLoginSessionUsername() {
        return getString(KEY_CACHE_SESSION_USERNAME);
    }

    public void setCacheLoginSessionUsername(String username) {
        putString(KEY_CACHE_SESSION_USERNAME, username);
    }

    public void clearCacheLoginSessionUsername() {
        // After removal, the getter reads an empty string again.
        remove(KEY_CACHE_SESSION_USERNAME);
    }

    public String getQuickLoginUsername() {
        return getString(KEY_QUICK_LOGIN_USERNAME);
    }

    public void setQuickLoginUsername(String username) {
        putString(KEY_QUICK_LOGIN_USERNAME, username);
    }

    public void clearQuickLoginUsername() {
        remove(KEY_QUICK_LOGIN_USERNAME);
    }

    /** The password as stored: Base64, which the quick login decodes before signing in. */
    public String getQuickLoginPassword() {
        return getString(KEY_QUICK_LOGIN_PASSWORD);
    }

    public void setQuickLoginPassword(String password) {
        // Stored as Base64 of the bytes in the platform default charset. Base64.DEFAULT adds a
        // trailing line break, so abc is stored as YWJj followed by a newline.
        putString(KEY_QUICK_LOGIN_PASSWORD, Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
    }

    public void clearQuickLoginPassword() {
        remove(KEY_QUICK_LOGIN_PASSWORD);
    }

    public String getGmoDeviceId() {
        // Empty until a device id is stored; clearGmoDeviceId makes it empty again.
        return getString(KEY_GMO_DEVICE_ID);
    }

    public void setGmoDeviceId(String deviceId) {
        putString(KEY_GMO_DEVICE_ID, deviceId);
    }

    public void clearGmoDeviceId() {
        remove(KEY_GMO_DEVICE_ID);
    }

    public void setForceUpdateInfoQuickLogin(int count) {
        // Stored as an int, unlike the string entries, so it must be read back with getInt.
        preferences.edit().putInt(KEY_FORCE_UPDATE_INFO_QUICK_LOGIN, count).apply();
    }

    public void clearForceUpdateInfoQuickLogin() {
        remove(KEY_FORCE_UPDATE_INFO_QUICK_LOGIN);
    }

    public String getFloatButtonNewsLink() {
        return getString(KEY_FLOAT_NEWS_LINK);
    }

    public String getFloatButtonEventLink() {
        return getString(KEY_FLOAT_EVENT_LINK);
    }

    public String getFloatButtonGCLink() {
        return getString(KEY_FLOAT_GC_LINK);
    }

    public boolean getFloatButtonNewsStatus() {
        // The three float-button statuses each default to false until one is stored.
        return preferences.getBoolean(KEY_FLOAT_NEWS_STATUS, false);
    }

    public boolean getFloatButtonEventStatus() {
        return preferences.getBoolean(KEY_FLOAT_EVENT_STATUS, false);
    }

    public boolean getFloatButtonGCStatus() {
        return preferences.getBoolean(KEY_FLOAT_GC_STATUS, false);
    }

    public int getFloatButtonStartupMenu() {
        // Defaults to 1 when no start-up menu has been stored.
        return preferences.getInt(KEY_FLOAT_STARTUP_MENU, 1);
    }

    /** Hides the alert for the rest of today: the day it was hidden is stored under its id. */
    public void setIsNotShowToday(String alertID, boolean notShowToday) {
        if (notShowToday) {
            // Stores the day in yyyyMMdd form with US digits, in the device's default time zone,
            // so the stored value no longer matches today's after local midnight.
            putString(KEY_NOT_SHOW_TODAY + alertID, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        } else {
            // Passing false removes the stored day, so the alert is no longer marked as hidden.
            remove(KEY_NOT_SHOW_TODAY + alertID);
        }
    }
}
