/*
 * True on devices that the system flags as low-RAM, the Android Go class.
 */
package com.privenex.taflib.helpers;

import android.app.ActivityManager;
import android.content.Context;

public class FeatureHelper {

    public static boolean isAndroidGo(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }
}
