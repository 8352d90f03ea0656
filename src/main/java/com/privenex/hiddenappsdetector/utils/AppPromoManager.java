/*
 * Decides whether and which sibling app to suggest to the user. getAppToPromote offers only
 * APP_LOXI, and only until markShown records it as consumed in App settings. hasAvailablePromotion
 * also holds promotions back for the first 60 minutes after the app was installed. markShown
 * stores the time of the last promotion in a private preferences file named PromoPrefs.
 */
package com.privenex.hiddenappsdetector.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.privenex.hiddenappsdetector.App;

import java.util.concurrent.TimeUnit;

public class AppPromoManager {

    private static final String KEY_LAST_PROMO_TIME = "last_promo_time";
    private static final long MIN_INSTALL_MINUTES = 60; // minutes after install
    private static final long MIN_HOURS_BETWEEN_PROMOS = 16; // hours between promos

    private final Context context;
    private final SharedPreferences prefs;

    public static final String APP_HIBERNATOR = "com.privenex.hibernator";
    public static final String APP_KILLAPPS = "com.privenex.killall";
    public static final String APP_AUTOSCROLL = "com.privenex.autoscrolling";
    public static final String APP_LOXI = "com.privenex.loxicleaner";

    public static final String APP_ROX = "com.privenex.rox";

    public AppPromoManager(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        this.prefs = context.getSharedPreferences("PromoPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Get the best app to promote
     * Returns package name of the best app to promote, or empty string if none available
     */
    public String getAppToPromote() {
        // Returns an empty string rather than null when nothing is left, so callers can test it
        // with isEmpty.
        if (!isShown(APP_LOXI)){
            return APP_LOXI;
        } else
          return "";

    }

    private long getMinutes(){
        return TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
    }
    private long getDays(){
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
    }

    /**
     * Check if current time allows showing a promotion
     */
    private boolean canShowPromotion() {
        long lastPromoTime = prefs.getLong(KEY_LAST_PROMO_TIME, 0);

        if (lastPromoTime == 0) {
            return true;
        }

        long hoursSinceLastPromo = TimeUnit.MILLISECONDS.toHours(
                System.currentTimeMillis() - lastPromoTime);

        return hoursSinceLastPromo >= MIN_HOURS_BETWEEN_PROMOS;
    }

    /**
     * Get time since app was first installed
      */
    private long getFirstInstallTime(){
        long installTime = 0;
        try {
            // firstInstallTime is in milliseconds since the epoch, like System.currentTimeMillis.
            installTime = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the app counts as installed just now, so the
            // 60-minute gate keeps the promotion back.
            installTime = System.currentTimeMillis();
        }
        return installTime;
    }

    /**
     * Check if there's an app available to promote
     */
    public boolean hasAvailablePromotion() {

        // toMinutes truncates: installed 59 min 59 s ago gives 59 and returns false; installed 90
        // minutes ago gives 90 and goes on to the candidate check.
        long minutesSinceFirstInstall = TimeUnit.MILLISECONDS.toMinutes(
                System.currentTimeMillis() - getFirstInstallTime());
        if (minutesSinceFirstInstall < MIN_INSTALL_MINUTES) {
            return false;
        }

        return !getAppToPromote().isEmpty();
    }

    /**
     * Mark that we showed a promotion to the user
     */
    public void markShown(String appPackage) {
        // The consumed flag stops the same app from being offered again; the timestamp records
        // when this promotion was shown.
        App.settings().setActionConsumed(appPackage, true);
        prefs.edit()
                .putLong(KEY_LAST_PROMO_TIME, System.currentTimeMillis())
                .apply();
    }

    private boolean isShown(String appPackage) {
        return App.settings().getActionConsumed(appPackage);
    }
}
