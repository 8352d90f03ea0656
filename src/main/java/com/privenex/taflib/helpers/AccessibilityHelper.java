/*
 * Static helpers for an app's own accessibility service: two checks of whether a given service
 * class is enabled, toasts asking the user to enable or disable it, and calls that open the system
 * accessibility settings. Both checks catch any exception, log it and report false, so a failure
 * looks the same as a disabled service.
 */
package com.privenex.taflib.helpers;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.privenex.taflib.R;

import java.util.List;

public class AccessibilityHelper {
    public static String TAG = "AccessibilityHelper";
    public static void alertDisableHere(Context context) {
        // The app label is passed as the format argument of the string resource, so the toast
        // names this app.
        String[] arg = {PackageHelper.getAppLabel(context)};
        MsgHelper.toastSlow(context,
                ResHelper.getResString(context, R.string.taf_accessibility_disableServiceHere, arg));

    }

    public static void alertEnableHere(Context context) {
        String[] arg = {PackageHelper.getAppLabel(context)};
        MsgHelper.toastSlow(context,
                ResHelper.getResString(context, R.string.taf_accessibility_enableServiceHere, arg));
    }
    /**
     * Gets the enabled services from AccessibilityManager with an all-bits feedback mask and
     * compares each resolved service's class name with the given class's fully qualified name. The
     * package is not compared, and an empty list gives false.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);

            for (AccessibilityServiceInfo enabledService : enabledServices) {
                ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
                if (accessibilityService.getName().equals(enabledServiceInfo.name))
                    return true;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return false;
        }

    public static boolean isAccessibilitySettingsOn(Context context, Class aClass) {
        try {
            // check if our service is listed among the enabled accessibility services
            String service = context.getPackageName() + "/" + aClass.getName();
            // The secure setting lists enabled component names as package/class. A substring match
            // on service, e.g. "com.example.app/com.example.app.WatchService", counts as enabled.
            // A null setting, meaning nothing is enabled, gives false.
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null && settingValue.contains(service)) {
                return true;
            } else {
                return false;
            }

        }catch(Exception e){
            LogHelper.logx(e);
        }
        return false;

    }

    public static void openAccessibilitySettingsForEnable(Activity activity, Context context){
        // Enabling and disabling both happen on the same system screen, so both methods make the
        // same call.
        IntentHelper.openAccessibilitySettings(activity);
    }

    public static void openAccessibilitySettingsForDisable(Activity activity, Context context){
        IntentHelper.openAccessibilitySettings(activity);
    }
}
