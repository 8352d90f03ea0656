/*
 * Wraps PackageManager lookups about installed packages. getUserApps lists enabled, non-system
 * packages other than this app. The other methods read one package's flags, and each logs a lookup
 * failure and falls back to a fixed answer instead of throwing.
 */
package com.privenex.hiddenappsdetector.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.privenex.hiddenappsdetector.App;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {
    public static String TAG = SystemUtil.class.getSimpleName();

    public static List<String> getUserApps(Context context) {
        PackageManager pm = context.getPackageManager();
        // get a list of installed apps.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<String> userApps = new ArrayList<>();

        // Each package is tested on its own; an exception for one is logged and skipped, so the
        // rest are still listed.
        for (PackageInfo packageInfo : packages) {
            try {
                if (packageInfo.packageName == null || packageInfo.packageName.isEmpty()) {
                    continue;
                }

                //we exclude our app
                if(context.getPackageName().equals(packageInfo.packageName))
                    continue;

                // Fetched per package to read its enabled state and flags; packages that are
                // disabled are left out.
                ApplicationInfo appInfo = pm.getApplicationInfo(packageInfo.packageName, 0);
                if (!appInfo.enabled) {
                    continue;
                }

                // Only apps with neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP count, so a
                // preinstalled app that was later updated is still treated as system.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    userApps.add(packageInfo.packageName);
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        return userApps;
    }


    /**
     * Returns true when the lookup fails, for example for a name that isn't installed, so unknown
     * apps count as enabled.
     */
    public static boolean isAppEnabled(String app) {
        PackageManager pm = App.getContext().getPackageManager();

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(app, 0);
            return appInfo.enabled;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return true;
    }

    /**
     * FLAG_STOPPED marks an app in the stopped state, such as after a force stop; a failed lookup
     * also yields true.
     */
    public static boolean isAppStopped(String app) {
        PackageManager pm = App.getContext().getPackageManager();

        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(app, 0);

            return (((appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0));
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return true;
    }

    /**
     * Uses the same system test as getUserApps, negated; a failed lookup yields false.
     */
    public static boolean isSystemApp(String app) {
        PackageManager pm = App.getContext().getPackageManager();

        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(app, 0);
            return (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ||
                    ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return false;
    }

}
