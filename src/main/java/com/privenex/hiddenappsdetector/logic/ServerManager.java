/*
 * Drives the background AppService by sending it action intents, and reads its state back through
 * ServerFlags. Each command (activate, deactivate, show or hide the widget, refresh the
 * notification) builds an explicit intent with one action and hands it to startService. The query
 * methods reconcile stored flags with current conditions. isActivated turns the service off when
 * its start conditions are gone. isWidgetShown clears the widget flag when overlay permission or
 * activation is missing. Both queries can therefore write preferences and send intents as a side
 * effect.
 */
package com.privenex.hiddenappsdetector.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.permission.PermissionManager;
import com.privenex.hiddenappsdetector.utils.FeatureUtil;
import com.privenex.taflib.helpers.LogHelper;

public class ServerManager {

    private static String TAG = ServerManager.class.getSimpleName();

    public static boolean isActivated() {
        // If the conditions were lost while the stored flag still says active, a deactivate intent
        // is queued and the flag cleared, so this call returns false.
        if (!hasStartConditions() && ServerFlags.i().activated()) {
            // force inactiveness state
            deactivate();
            ServerFlags.i().setActivated(false);
        }

        return ServerFlags.i().activated();
    }

    /**
     * Requires usage-stats access, or an enabled accessibility service when the feature calls for
     * one; any exception is logged and counted as met, returning true.
     */
    public static boolean hasStartConditions() {
        try {
            if (!FeatureUtil.shouldUseAccessibilityService()) {
                return PermissionManager.hasUsageStatsPermissionGranted(App.getContext());
            } else
                return FeatureUtil.isAccessibilityServiceEnabled();
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return true;
    }

    public static void activate() {
        LogHelper.log(TAG, "activate");

        // Marked before the intent is queued, so readers of startingServer see startup in progress
        // even before the service has run.
        ServerFlags.i().setStartingServer(true);

        Intent query = new Intent(App.getContext(), AppService.class);
        query.setAction(AppService.ACTION_ACTIVATE);

        startService(App.getContext(), query);
    }

    public static void deactivate() {
        LogHelper.log(TAG, "deactivate");
        Intent query = new Intent(App.getContext(), AppService.class);
        query.setAction(AppService.ACTION_DEACTIVATE);

        startService(App.getContext(), query);
    }

    public static boolean isWidgetShown() {
        if (!PermissionManager.hasOverlayPermission()) {
            ServerFlags.i().setWidgetShown(false);
        }

        if(! isActivated()){
            ServerFlags.i().setWidgetShown(false);
        }

        return ServerFlags.i().widgetShown();
    }

    public static void hideWidget() {
        Intent query = new Intent(App.getContext(), AppService.class);
        query.setAction(AppService.ACTION_HIDE_WIDGET);

        startService(App.getContext(), query);
    }

    public static void showWidget() {
        Intent query = new Intent(App.getContext(), AppService.class);
        query.setAction(AppService.ACTION_SHOW_WIDGET);

        startService(App.getContext(), query);
    }

    public static void updateNotification() {
        Intent query = new Intent(App.getContext(), AppService.class);
        query.setAction(AppService.ACTION_UpdateNotification);

        startService(App.getContext(), query);
    }


    public static void startService(Context ctx, Intent query) {
        // Posted to the main looper, so the start happens later on the main thread even when
        // called from a worker, and the caller gets no result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // From Android 8.0 (API 26) a background start must use
                    // startForegroundService; any exception from either call is logged, not passed
                    // to the caller.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ctx.startForegroundService(query);
                    } else {
                        ctx.startService(query);
                    }
                } catch (Exception e) {
                    LogHelper.logx(e);
                }
            }
        });

    }
}
