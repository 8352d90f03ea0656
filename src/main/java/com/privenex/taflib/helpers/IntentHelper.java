/*
 * Starts activities for other apps and system screens. Every start goes through startActivity,
 * which catches and logs failures instead of throwing.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class IntentHelper {

    public static void launchApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // A package without a launcher activity is left alone.
        if (intent == null)
            return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    public static void showAppInfoPage(Context context, String pkg) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, intent);
    }

    public static void openAccessibilitySettings(Activity activity) {
        // No NEW_TASK flag here because an activity context is required.
        startActivity(activity, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    /**
     * Package-private so other helpers share it; false when the start fails, for example when no
     * activity matches.
     */
    static boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }
}
