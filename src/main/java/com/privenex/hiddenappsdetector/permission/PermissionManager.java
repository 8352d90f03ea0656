/*
 * Builds the app's permission prompts and checks two special-access grants: drawing over other
 * apps and usage-stats access. Each create method returns an AlertDialog that has not been shown
 * yet, and its positive button runs a Runnable. The String-message overloads all lead to the
 * six-argument createRequestPermissionDialog, which adds Cancel and an optional dismiss callback;
 * the resource-id overload builds a one-button dialog. The Runnables open the matching system
 * settings screen. The overlay and usage-access screens are started with startActivityForResult,
 * so their results come back to the calling Activity's onActivityResult under request codes 10 and
 * 13. Titles and messages are read through App's localized context.
 */
package com.privenex.hiddenappsdetector.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.prefs.SettingsHelper;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.ApiHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class PermissionManager {
    public static String TAG = "PermissionManager";
    /**
     * Opens the system screen where the user grants draw-over-apps; the "package:" URI limits that
     * screen to this app, and request code 10 marks the return in onActivityResult.
     */
    public static void showOverlayPermissionSettings(final Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + App.getContext().getPackageName()));

        // in case of activity is finishing we can't start any task for result
        if(!activity.isFinishing())
            activity.startActivityForResult(intent, 10);
    }

    /**
     * One-button prompt whose action leads straight to the overlay settings screen for the given
     * activity.
     */
    public static AppCompatDialog createRequestOverlayPermissionDialog(final Activity activity) {
        return createRequestPermissionDialog(activity, R.string.perm_msg_enableOverlayPermission,
                R.string.perm_action_openSettings,
                new Runnable() {
                    @Override
                    public void run() {
                        showOverlayPermissionSettings(activity);
                    }
                });
    }

    /**
     * Reads the usage-stats app-op for this process's uid and package. MODE_ALLOWED counts as
     * granted, MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission check, and any other
     * mode, such as MODE_IGNORED, counts as denied.
     */
    static public boolean hasUsageStatsPermissionGranted(Context context) {
        int version = Build.VERSION.SDK_INT;
        AppOpsManager aom = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        int mode;

        // From Android 10 (Q) checkOpNoThrow is deprecated in favour of unsafeCheckOpNoThrow; both
        // return the mode instead of throwing for a denied op.
        if (version >= android.os.Build.VERSION_CODES.Q)
            mode = aom.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
        else
            mode = aom.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());

        // MODE_DEFAULT means no explicit app-op choice was recorded, so the permission state
        // decides.
        if (mode == AppOpsManager.MODE_DEFAULT)
            return context
                    .checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        else
            return (mode == AppOpsManager.MODE_ALLOWED);
    }

    // Simple dialog with only the action button: no cancel button and no dismiss callback
    public static AppCompatDialog createRequestPermissionDialog(Activity activity, int msgId, int actionId, Runnable cb){
        // The title is always the app name; the title and message both come from App's localized
        // context.
        String title =  ResHelper.getResString(App.getLocalizedContext(), R.string.app_name);
        String message =  App.getLocalizedContext().getString(msgId);
        // Resolves the customDialog theme attribute on the activity to a style id, so the dialog
        // follows the current theme.
        int dialogResId = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder =  new AlertDialog.Builder(activity, dialogResId);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(actionId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cb must be non-null, or the click throws NullPointerException; AlertDialog
                // dismisses itself after this runs.
                cb.run();
            }
        });
        // Returned unshown; the caller decides when to call show().
        return  builder.create();
    }

    /**
     * Two-button prompt titled with the app name, with no dismiss callback.
     */
    public static AppCompatDialog createRequestPermissionDialog(Activity activity, String message, int actionId, Runnable cb){
        String title =  ResHelper.getResString(App.getLocalizedContext(), R.string.app_name);
        return createRequestPermissionDialog(activity,title, message, actionId, cb, null);
    }


    /**
     * Same as the previous overload, but forwards a dismiss callback.
     */
    public static AppCompatDialog createRequestPermissionDialog(Activity activity, String message, int actionId, Runnable cb, Runnable dismissCB ){
        return  createRequestPermissionDialog(activity,ResHelper.getResString(App.getLocalizedContext(), R.string.app_name), message, actionId, cb, dismissCB);
    }

    /**
     * Caller supplies the title; no dismiss callback.
     */
    public static AppCompatDialog createRequestPermissionDialog(Activity activity, String title, String message, int actionId, Runnable cb){
        return  createRequestPermissionDialog(activity,title, message, actionId, cb, null);
    }

    /**
     * Core builder for the String-message overloads. Cancel just closes the dialog, the action
     * button runs cb, and dismissCB runs on every dismissal. For example, tapping the action runs
     * cb first and then dismissCB when the dialog closes.
     */
    public static AppCompatDialog createRequestPermissionDialog(Activity activity,String title, String message, int actionId, final Runnable cb, final Runnable dismissCB ){
        int dialogResId = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder =  new AlertDialog.Builder(activity, dialogResId);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener still dismisses the dialog when Cancel is tapped.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(actionId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cb.run();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The null check lets the overloads that pass no dismiss callback share this
                // listener.
                if(dismissCB != null)
                    dismissCB.run();
            }
        });

        return  builder.create();
    }


    /**
     * Disclosure shown before asking for accessibility access. Agreeing records acceptance, opens
     * the accessibility settings, then runs the optional cb; Cancel only dismisses and leaves the
     * flag unchanged.
     */
    public static AppCompatDialog createRequestAccessibilityDisclosureDialog(final Activity activity, final Runnable cb){
        String msg =  App.getLocalizedContext().getString(R.string.perm_msg_enableAccessibility);
        return createRequestPermissionDialog(activity,
                ResHelper.getResString(App.getLocalizedContext(), R.string.perm_msg_accessibility_disclosure_title),
                msg, R.string.perm_msg_disclosure_agree, new Runnable() {
                    @Override
                    public void run() {
                        // Set before leaving for settings, so it is recorded whether or not the
                        // user then enables the service.
                        SettingsHelper.i().setAccessibilityDisclosureAccepted(true);
                        AccessibilityHelper.openAccessibilitySettingsForEnable(activity,  App.getContext());
                        if(cb != null)
                            cb.run();
                    }
                });
    }

    /**
     * Same message, but the action reads Open Settings and no acceptance flag is recorded.
     */
    public static AppCompatDialog createRequestAccessibilityPermissionDialog(final Activity activity){
        String msg =  App.getLocalizedContext().getString(R.string.perm_msg_enableAccessibility);
        return createRequestPermissionDialog(activity, msg, R.string.perm_action_openSettings, new Runnable() {
            @Override
            public void run() {
                AccessibilityHelper.openAccessibilitySettingsForEnable(activity,  App.getContext());
            }
        });
    }

    /**
     * Before Marshmallow (API 23) overlay access comes with the manifest permission, so only newer
     * releases need canDrawOverlays.
     */
    public static boolean hasOverlayPermission() {
        if (ApiHelper.isFromMarshmallow())
            return Settings.canDrawOverlays(App.getContext());
        return true;
    }


    /**
     * Usage-access prompt. cb runs only when the usage-access screen launched without throwing.
     */
    public static AppCompatDialog createRequestUsageStatsPermissionDialog(final Activity activity, final Runnable cb){
        return createRequestPermissionDialog(activity, R.string.perm_msg_enableUsageStatsPermission,
                R.string.perm_action_openSettings,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent i =new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                            // Request code 13 marks the return in onActivityResult.
                            activity.startActivityForResult(i, 13);

                            if(cb != null)
                                cb.run();

                        }catch (Exception ex){
                            // If the launch throws, for example ActivityNotFoundException when
                            // nothing handles the action, the error is logged and the general
                            // Settings screen opens instead; cb is not run.
                            LogHelper.logx(ex);
                            Intent i =new Intent(android.provider.Settings.ACTION_SETTINGS);
                            // The activity is started from the application context, which has no
                            // task of its own, so FLAG_ACTIVITY_NEW_TASK is required.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getContext().startActivity(i);
                        }
                    }
                });
    }
}
