/*
 * Checks runtime permissions against the app context. The notification check counts as granted
 * below Android 13, where POST_NOTIFICATIONS is not a runtime permission.
 */
package com.privenex.hiddenappsdetector.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.privenex.hiddenappsdetector.App;

public class PermissionUtil {
    public static boolean hasNotificationPermissionsGranted() {
        // Below API 33 (TIRAMISU) no runtime notification permission exists, so the answer is
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        Context appContext = App.getContext();

        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS };

        return hasPermissionsGranted(appContext, permissions);
    }

    /**
     * Every permission must be granted; the first one that is not returns false, and an empty
     * array returns true.
     */
    public static boolean hasPermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
