/*
 * Chooses the app's display title by App.isPro() and stores the upgrade flag in the app settings.
 */
package com.privenex.hiddenappsdetector.pro;

import android.content.Context;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;

public class ProHelper {

    static String TAG = ProHelper.class.getSimpleName();

    /**
     * Returns the pro name when App.isPro() is true, else the regular app name.
     */
    public static String getAppTitle(Context context) {
        if (App.isPro()) {
            return context.getResources().getString(R.string.app_name_pro);
        } else {
            return context.getResources().getString(R.string.app_name);

        }
    }

    public static void updateProState(boolean isPro) {
        App.settings().setIsAppUpgraded(isPro);
    }


}
