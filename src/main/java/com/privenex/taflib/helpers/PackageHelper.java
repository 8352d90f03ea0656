/*
 * Queries the package manager about installed apps: lists of user or system package names, install
 * time, icon, label and launch or install status. Failed lookups end in fixed fallbacks instead of
 * exceptions: 0, the default activity icon, "", or false.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class PackageHelper {

    public static List<String> getUserApps(Context context) {
        return getApps(context, false);
    }

    public static List<String> getSystemApps(Context context) {
        return getApps(context, true);
    }

    private static List<String> getApps(Context context, boolean system) {
        List<String> apps = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Entries with no name or no application info are skipped.
            if (info.packageName == null || info.packageName.isEmpty() || info.applicationInfo == null)
                continue;
            int flags = info.applicationInfo.flags;
            // An updated system app still counts as a system app, so it appears only in
            // getSystemApps.
            boolean isSystem = (flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            if (isSystem == system)
                apps.add(info.packageName);
        }
        return apps;
    }

    public static long getAppFirstInstallTime(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).firstInstallTime;
        } catch (Exception e) {
            // 0 when the package cannot be found.
            return 0;
        }
    }

    public static Drawable getAppIcon(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationIcon(pkg);
        } catch (Exception e) {
            // A missing package gets the system's default activity icon rather than null.
            return context.getPackageManager().getDefaultActivityIcon();
        }
    }

    public static String getAppLabel(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)));
        } catch (Exception e) {
            // "" when the package cannot be found.
            return "";
        }
    }

    public static String getAppLabel(Context context) {
        return getAppLabel(context, context.getPackageName());
    }

    public static boolean isLaunchable(Context context, String pkg) {
        // True only for packages with a launcher entry.
        return context.getPackageManager().getLaunchIntentForPackage(pkg) != null;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
