/*
 * Runs once at process start to set up the app's shared state and gives the rest of the app static
 * access to the application context, the settings singleton and the ad manager. The start-up order
 * is fixed: store the context, initialise Gtaf, load settings and apply defaults on a first run,
 * run any version updates, then seed the excluded-apps data once.
 */
package com.privenex.hiddenappsdetector;

import android.app.Application;
import android.content.Context;

import com.privenex.hiddenappsdetector.ad.AdManager;
import com.privenex.hiddenappsdetector.prefs.SettingsHelper;
import com.privenex.hiddenappsdetector.utils.DataUtil;
import com.privenex.hiddenappsdetector.utils.UpdateUtil;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LocaleHelper;

public class App extends Application {

    public static final boolean FORCE_PRO = false;
    public static final String VENDOR_EMAIL = "support@example.com";

    private static Context sContext;
    private static AdManager sAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getContext() already returns a value for everything called later in
        // this method.
        sContext = getApplicationContext();
        Gtaf.init(this);

        SettingsHelper.load(this);
        SettingsHelper settings = settings();
        if (settings.getFirstTime())
            settings.loadDefaultPrefs();

        int versionCode = AppHelper.getVersionCode(this);
        // Runs the updates from the stored version to the installed one, then saves the new
        // version. If runUpdates throws, the version is not saved and the updates run again at the
        // next start.
        if (settings.getVersionCode() != versionCode) {
            UpdateUtil.runUpdates(settings.getVersionCode(), versionCode);
            settings.setVersionCode(versionCode);
        }

        if (!settings.getDbInitialized()) {
            DataUtil.loadInitialExcludedApps(this);
            // The flag is set only after loading returns, so a load that throws is tried again at
            // the next start.
            settings.setDbInitialized(true);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /** The application context in the language that the settings choose. */
    public static Context getLocalizedContext() {
        return LocaleHelper.setLocale(sContext, settings().getLanguage());
    }

    public static SettingsHelper settings() {
        return SettingsHelper.i();
    }

    public static boolean isPro() {
        // FORCE_PRO is false, so the result comes only from the stored upgrade flag.
        return FORCE_PRO || settings().getIsAppUpgraded();
    }

    public static AdManager getAdManager() {
        return sAdManager;
    }

    public static void setAdManager(AdManager adManager) {
        sAdManager = adManager;
    }
}
