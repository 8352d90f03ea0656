/*
 * Static switches that other code asks about what the app may do: whether ads are shown, whether
 * the accessibility service is on or should be used, and whether the overlay permission needed to
 * start is present. Failures inside the checks are logged rather than thrown.
 */
package com.privenex.hiddenappsdetector.utils;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.ad.AdManager;
import com.privenex.hiddenappsdetector.logic.AppAccessibilityService;
import com.privenex.hiddenappsdetector.permission.PermissionManager;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.XiaomiHelper;

public class FeatureUtil {

    public static boolean hasAds(){

        //we dont load ads when they are disabled or a purchase is found
        if (!AdManager.canLoadAds())
            return false;
        return !App.isPro();
    }

    public static boolean isAccessibilityServiceEnabled(){
        boolean enabled = false;
        try{
            // Two separate checks are ORed, so either one reporting on is enough; an exception
            // from either leaves the result false.
            enabled = AccessibilityHelper.isAccessibilityServiceEnabled(App.getContext(), AppAccessibilityService.class);

            LogHelper.log("isAccessibilityServiceEnabled : " + enabled);

            boolean isAccessibilitySettingsOn = AccessibilityHelper.isAccessibilitySettingsOn(App.getContext(), AppAccessibilityService.class);
            enabled |= isAccessibilitySettingsOn;

            LogHelper.log("isAccessibilitySettingsOn : " + isAccessibilitySettingsOn);

        } catch(Exception e){
            LogHelper.logx(e);
            enabled = false;
        }

        return enabled;
    }


    public static boolean shouldUseAccessibilityService() {
        // Returns false on MIUI devices and true on all others.
        return !XiaomiHelper.isMiUi();

    }

    /**
     * Returns false only when the overlay check succeeds and reports no permission; if the check
     * throws, the error is logged and true is returned.
     */
    public static boolean hasStartConditions(){
        try{
            if (!PermissionManager.hasOverlayPermission())
                return false;

        }
        catch (Exception e){
            LogHelper.logx(e);
        }

        return true;
    }
}
