/*
 * Gives typed read and write access to one preference store, named by getSharedPreferencesName,
 * through a single lazily created instance. Each setter writes one key through the inherited put,
 * and each getter reads it back with a fallback used when the key is unset. Some values are
 * encoded before storage: the first-time flag is an int signature, the widget position is Point2
 * text, and action flags are keyed by an id plus a shared key. loadDefaultPrefs writes a baseline
 * for most settings, and getters whose fallback differs from that baseline return different values
 * before and after it runs.
 */
package com.privenex.hiddenappsdetector.prefs;

import android.content.Context;
import android.graphics.Point;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LocaleHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.Point2;
import com.privenex.taflib.types.Size;
import com.privenex.tafpref.BasePrefsHelperHarmony;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class SettingsHelper extends BasePrefsHelperHarmony {
    /**
     * Supplied to the base class through getSharedPreferencesName; it is a mutable static, so the
     * value it holds when the store is opened is what counts.
     */
    public static String SHARED_PREFERENCES_NAME = "prefs";
    static public String TAG = SettingsHelper.class.getSimpleName();


    /**
     * These strings are the keys saved values live under, so changing one leaves data saved under
     * the old text unread.
     */
    public static String KEY_PREF_DB_INITIALIZED = "prefDbInitialized";
    public static String KEY_PREF_FIRST_TIME_START_SERVER = "prefFirstTimeStartServer";
    public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_THEME = "prefTheme";
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";
    public static String KEY_PREF_PRO_CHECK_TIME = "prefProCheckTime";
    public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
    public static String KEY_PREF_IGNORE_HELP = "prefIgnoreHelp";
    public static String KEY_PREF_IGNORE_UMP = "prefIgnoreUmp";
    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";
    public static String KEY_PREF_SHOW_APP_INFO_PAGE = "prefShowAppInfoPage";
    public static String KEY_PREF_SHOW_CLOSE_BUTTON = "prefShowCloseButton";
    public static String KEY_PREF_WIDGET_BACKGROUND_COLOR = "prefWidgetBackgroundColor";
    public static String KEY_PREF_WIDGET_TRANSPARENCY = "prefWidgetTransparency";
    public static String KEY_PREF_PINNED_WIDGET_TRANSPARENCY = "prefPinnedWidgetTransparency";
    public static String KEY_PREF_ACCESSIBILITY_DISCLOSURE_ACCEPTED = "prefAccessibilityDisclosureAccepted";
    public static String KEY_PREF_WIDGET_POS = "prefWidgetPos";
    public static String KEY_PREF_HOWTO_SHOWN = "prefHowtoShown";
    public static String KEY_PREF_SHOW_WIDGET_IN_GO_EDITION = "prefShowWidgetInGoEdition";
    public static String KEY_PREF_NOTIFICATION_GRANTED = "prefNotificationGrante";

    public static String KEY_PREF_WIDGET_CATEGORY = "prefWidgetCategory";
    public static String KEY_PREF_NOTIFICATION_REQUEST_COUNT = "prefNotificationRequestCount";



    /**
     * Holds the long counter that sendNotificationPermissionRequest increments.
     */
    public static String KEY_PREF_REQUEST_NOTIFICATION_PERMISSION = "prefRequestNotificationPermission";


    // Initially, this preference is not set, signature 0. So,
     // it will be seen as the "firstTime". Later, during the setup, it will be set to this value as
     // a signature that we do not want to consider this as the first Time.
     int NOT_FIRST_TIME_SIGNATURE = 777;
    /**
     * Whichever of load or the two i overloads runs first creates this instance and fixes the
     * Context it wraps; contexts passed on later calls are ignored.
     */
    private static SettingsHelper sInstance;



    public SettingsHelper(Context context){
        super(context);
    }

    /**
     * Does nothing once an instance exists, so calling it early only decides which context is
     * used.
     */
    public static synchronized void load(Context context){
        if (sInstance == null){
            sInstance = new SettingsHelper(context);
        }
    }

    /**
     * Falls back to App.getContext() when neither load nor i(Context) has run yet.
     */
    public static synchronized SettingsHelper i(){
        if (sInstance == null){
            sInstance = new SettingsHelper(App.getContext());
        }
        return sInstance;
    }

    public static synchronized SettingsHelper i(Context context){
        if (sInstance == null){
            sInstance = new SettingsHelper(context);
        }
        return sInstance;
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }


    /**
     * Overwrites most settings with baseline values, marking the app as not first time (777) and
     * recording the current version code. It leaves pro check time, UI first time, first time
     * start, app upgraded, action flags and the notification request counter untouched.
     */
    public void loadDefaultPrefs(){
        LogHelper.log(TAG, "loadDefaultPrefs");
        setFirstTime(false);
        setVersionCode(AppHelper.getVersionCode(mContext));
        setLanguage(getDefaultLanguage());
        setTheme(ThemeValues.LIGHT);
        setDbInitialized(false);
        setIgnoreHelp(false);
        setIgnoreUmp(false);
        setNotificationGranted(false);
        setAccessibilityDisclosureAccepted(false);
        setShowAppInfoPage(false);
        setShowCloseButton(false);
        Size screenSize = DisplayHelper.getScreenRawSize(mContext);
        setWidgetTransparency(DefaultPrefs.WIDGET_TRANSPARENCY);
        setPinnedWidgetTransparency(DefaultPrefs.PINNED_WIDGET_TRANSPARENCY);
        // Places the widget three quarters across and halfway down the raw screen, with integer
        // division truncating: a 1080x2400 screen gives (810, 1200), and width 1081 gives 3243/4 =
        // 810.
        setWidgetPos(new Point((screenSize.width*3)/4, screenSize.height/2));
        setWidgetBackgroundColor(DefaultPrefs.WIDGET_BACKGROUND_COLOR);
        setHowtoShown(false);
        setShowWidgetInGoEdition(false);
    }

    /**
     * Keeps the language LocaleHelper reports only if it appears in R.array.prefLanguageValues;
     * any unlisted code becomes "en".
     */
    public String getDefaultLanguage(){
        String appLanguage = LocaleHelper.getLanguage();
        String[] languageValues = mContext.getResources().getStringArray(R.array.prefLanguageValues);
        if (!Arrays.asList(languageValues).contains(appLanguage)){
            appLanguage = "en";
        }
        return appLanguage;
    }

    public void setDbInitialized(boolean initialized) {
        put(KEY_PREF_DB_INITIALIZED, initialized);
    }

    /**
     * true writes 0 and false writes 777. getFirstTime treats every value except 777 as first
     * time, so an unset key or a stored 5 both read as first time.
     */
    public void setFirstTime(boolean firstTime) {
        put(KEY_PREF_FIRST_TIME, firstTime ? 0 : NOT_FIRST_TIME_SIGNATURE);
    }


    public void setLanguage(String val) {
        put(KEY_PREF_LANGUAGE, val);
    }

    public void setTheme(String val){
        put(KEY_PREF_THEME, val);
    }

    public void setVersionCode(int val){
        put(KEY_PREF_VERSION_CODE, val);
    }


    public void setIsAppUpgraded(boolean upgraded){
        put(KEY_PREF_APP_UPGRADED, upgraded);
    }

    public void setIgnoreHelp(boolean ignoreHelp){
        put(KEY_PREF_IGNORE_HELP, ignoreHelp);
    }

    public void setIgnoreUmp(boolean ignoreUmp){
        put(KEY_PREF_IGNORE_UMP, ignoreUmp);
    }

    public void setAccessibilityDisclosureAccepted(boolean accepted){
        put(KEY_PREF_ACCESSIBILITY_DISCLOSURE_ACCEPTED, accepted);
    }

    public void setFirstTimeStart(boolean val){
        put(KEY_PREF_FIRST_TIME_START_SERVER, val);
    }


    /**
     * The int id becomes its decimal string, so setActionConsumed(5, ...) and
     * setActionConsumed("5", ...) address the same flag; getActionConsumed reads it the same way.
     */
    public void setActionConsumed(int actionId, boolean consumed){
        put(""+actionId, KEY_PREF_ACTION_CONSUMED, consumed);
    }

    public void setActionConsumed(String actionId, boolean consumed){
        put(actionId, KEY_PREF_ACTION_CONSUMED, consumed);
    }

    public void setShowAppInfoPage(boolean show){
        put(KEY_PREF_SHOW_APP_INFO_PAGE, show);
    }

    public void setShowCloseButton(boolean show){
        put(KEY_PREF_SHOW_CLOSE_BUTTON, show);
    }


    public void setUiFirstTime(boolean val){
        put(KEY_PREF_UI_FIRST_TIME, val);
    }

    public void setProCheckTime(long t){
        put(KEY_PREF_PRO_CHECK_TIME, t);
    }



    public void setWidgetBackgroundColor(int color){
        put(KEY_PREF_WIDGET_BACKGROUND_COLOR, color);
    }

    public void setWidgetTransparency(int val){
        put(KEY_PREF_WIDGET_TRANSPARENCY, val);
    }

    public void setPinnedWidgetTransparency(int val){
        put(KEY_PREF_PINNED_WIDGET_TRANSPARENCY, val);
    }

    /**
     * Stored as Point2 text so that getWidgetPos can parse it back with Point2.fromString.
     */
    public void setWidgetPos(Point p){
        Point2 p2 = new Point2(p);
        String serializedPoint = p2.toString();
        put(KEY_PREF_WIDGET_POS, serializedPoint);
    }

    public void setHowtoShown(boolean val){
        put(KEY_PREF_HOWTO_SHOWN, val);
    }

    public void setShowWidgetInGoEdition(boolean val) {
        put(KEY_PREF_SHOW_WIDGET_IN_GO_EDITION, val);
    }


    public int getVersionCode() {
        return getInt(KEY_PREF_VERSION_CODE, 0);
    }

    public long getProCheckTime() {
        return getLong(KEY_PREF_PRO_CHECK_TIME, 0);
    }

    public boolean getIsAppUpgraded(){
        return getBoolean(KEY_PREF_APP_UPGRADED, false);
    }

    /**
     * True when more than three days (259,200,000 ms) have passed since the saved time. With
     * nothing saved the time is 0, so the result is true; a saved time in the future gives a
     * negative gap and false.
     */
    public boolean isProCheckRequired() {
        boolean required = false;
        long savedTime = getProCheckTime();
        required = (System.currentTimeMillis() - savedTime) > TimeUnit.DAYS.toMillis(3);
        return required;
    }

    public boolean getDbInitialized() {
        return getBoolean(KEY_PREF_DB_INITIALIZED, false);
    }
    public boolean getFirstTimeStart() {
        // Reads true until setFirstTimeStart(false) is stored, since loadDefaultPrefs does not
        // write this key.
        return getBoolean(KEY_PREF_FIRST_TIME_START_SERVER, true);
    }

    public boolean getFirstTime(){
        int signature = getInt(KEY_PREF_FIRST_TIME, 0);
        return (signature != NOT_FIRST_TIME_SIGNATURE);
    }

    /**
     * Unset reads as true, but loadDefaultPrefs writes false, so the result depends on whether
     * defaults were loaded.
     */
    public boolean getIgnoreHelp(){
        return getBoolean(KEY_PREF_IGNORE_HELP, true);
    }

    /**
     * Same as getIgnoreHelp: true when unset, false after loadDefaultPrefs.
     */
    public boolean getIgnoreUmp(){
        return getBoolean(KEY_PREF_IGNORE_UMP, true);
    }

    public boolean getActionConsumed(int actionID){
        return getBoolean(""+actionID, KEY_PREF_ACTION_CONSUMED, false);
    }

    public boolean getActionConsumed(String actionID){
        return getBoolean(actionID, KEY_PREF_ACTION_CONSUMED, false);
    }

    public boolean getShowAppInfoPage(){
        return getBoolean(KEY_PREF_SHOW_APP_INFO_PAGE, false);
    }


    public boolean getShowCloseButton(){
        return getBoolean(KEY_PREF_SHOW_CLOSE_BUTTON, false);
    }

    public boolean getUiFirstTime() {
        return getBoolean(KEY_PREF_UI_FIRST_TIME, true);
    }

    public boolean isAccessibilityDisclosureAccepted() {
        return getBoolean(KEY_PREF_ACCESSIBILITY_DISCLOSURE_ACCEPTED, false);
    }

    public String getLanguage() {
        // The fallback skips the allowed-list check of getDefaultLanguage, so an unset key can
        // return a language not in prefLanguageValues.
        return getString(KEY_PREF_LANGUAGE, LocaleHelper.getLanguage());
    }

    public String getTheme() {
        return getString(KEY_PREF_THEME, ThemeValues.LIGHT);
    }


    public int getWidgetBackgroundColor() {
        return getInt(KEY_PREF_WIDGET_BACKGROUND_COLOR, DefaultPrefs.WIDGET_BACKGROUND_COLOR);
    }

    public int getWidgetTransparency() {
        return getInt(KEY_PREF_WIDGET_TRANSPARENCY, DefaultPrefs.WIDGET_TRANSPARENCY);
    }

    public int getPinnedWidgetTransparency() {
        return getInt(KEY_PREF_PINNED_WIDGET_TRANSPARENCY, DefaultPrefs.PINNED_WIDGET_TRANSPARENCY);
    }

    public Point getWidgetPos() {
        // The fallback text comes from android.graphics.Point.toString, not from Point2, and is
        // parsed by the same Point2.fromString as stored values.
        String defaultPos = new Point(DefaultPrefs.WIDGET_POS).toString();
        String serializedPointTmp = getString(KEY_PREF_WIDGET_POS, defaultPos);
        
        Point2 p2 = Point2.fromString(serializedPointTmp);
        // Any text that Point2.fromString returns null for ends up as position (0, 0).
        if (p2 == null) {
            p2 = new Point2(0,0);
        }

        Point p = new Point(p2.x, p2.y);
        return p;
    }

    public boolean getHowtoShown(){
        return getBoolean(KEY_PREF_HOWTO_SHOWN, false);
    }

    /**
     * Unset reads as true, whereas loadDefaultPrefs stores false.
     */
    public boolean getShowWidgetInGoEdition() {
        return getBoolean(KEY_PREF_SHOW_WIDGET_IN_GO_EDITION, true);
    }

    public boolean getNotificationGranted(){
        return getBoolean(KEY_PREF_NOTIFICATION_GRANTED, false);
    }
    public void setNotificationGranted(boolean val){
        put(KEY_PREF_NOTIFICATION_GRANTED, val);
    }

    public void sendNotificationPermissionRequest(){
        // Starts from 0 when unset, so the first call stores 1. It only counts the calls and shows
        // no prompt itself.
        long count = getLong(KEY_PREF_REQUEST_NOTIFICATION_PERMISSION, 0);
        count++;
        put(KEY_PREF_REQUEST_NOTIFICATION_PERMISSION, count);
    }

}
