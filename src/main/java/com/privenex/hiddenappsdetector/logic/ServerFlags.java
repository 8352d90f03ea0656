/*
 * Keeps the app's server and widget state in a shared-preferences store, reached through the
 * lazily created singleton returned by i(). Each setter writes both a field and a preference key.
 * Each getter reads the preference back, with false or an empty string when the key is unset.
 * Callers therefore see the stored value, not the field.
 */
package com.privenex.hiddenappsdetector.logic;

import android.content.Context;

import com.privenex.hiddenappsdetector.App;
import com.privenex.tafpref.BasePrefsHelperHarmony;

public class ServerFlags extends BasePrefsHelperHarmony {

    public static String TAG = ServerFlags.class.getSimpleName();

    public class SavedFlags {
        public boolean activated = false;
    }

    private static ServerFlags sInstance;

    public static String SHARED_PREFERENCES_NAME = "serverFlags";

    public static String KEY_REMOTE_FLAGS_AVAILABLE = "flagRemoteFlagsAvailable";
    public static String KEY_FLAG_SERVER_ACTIVATED = "flagServerActivated";
    public static String KEY_PREF_STARTING_SERVER = "flagRemoteStartingServer";
    public static String KEY_FLAG_WIDGET_SHOWN = "flagWidgetShown";
    public static String KEY_ACTIVE_APP = "flagActiveApp";

    private SavedFlags mSavedFlags = new SavedFlags();

    private boolean mActivated = false;
    private boolean mWidgetShown = false;
    private String mActiveApp = "";


    /**
     * Synchronized so two threads can't each build an instance; the first call ties the instance
     * to the context from App.
     */
    public static synchronized ServerFlags i() {
        if (sInstance == null)
            sInstance = new ServerFlags(App.getContext());

        return sInstance;
    }

    public ServerFlags(Context context) {
        super(context);
        disableCallbackForKey(KEY_REMOTE_FLAGS_AVAILABLE);
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    public SavedFlags savedFlags() {
        return mSavedFlags;
    }

    /**
     * Reads the stored flag rather than mActivated, so a value written by an earlier process is
     * still seen.
     */
    public boolean activated() {
        return getBoolean(KEY_FLAG_SERVER_ACTIVATED, false);
    }

    public void setActivated(boolean activated) {
        mActivated = activated;
        put(KEY_FLAG_SERVER_ACTIVATED, mActivated);
    }


    public void setWidgetShown(boolean widgetShown) {
        mWidgetShown = widgetShown;
        put(KEY_FLAG_WIDGET_SHOWN, mWidgetShown);
    }

    public boolean widgetShown() {
       return getBoolean(KEY_FLAG_WIDGET_SHOWN, false);
    }



    public void setActiveApp(String app){
        mActiveApp = app;
        put(KEY_ACTIVE_APP, mActiveApp);
    }

    public String activeApp(){
        return getString(KEY_ACTIVE_APP, "");
    }

    public void setStartingServer(boolean starting){
        put(KEY_PREF_STARTING_SERVER, starting);
    }

    /**
     * Set to true by ServerManager.activate before the activation intent is sent; false when never
     * written.
     */
    public boolean startingServer(){
       return getBoolean(KEY_PREF_STARTING_SERVER, false);
    }
}
