/*
 * Driven by intents whose action says what to do; each command first puts the service in the
 * foreground with its notification. Activation builds a RunningAppsManager, and on devices where
 * the accessibility service is not used, a RunningAppsWatcher that feeds it. Its listener callback
 * writes one log entry per foreground app and closes the previous one. The manager sits in a
 * static field that AppAccessibilityService reads, and ServerFlags keeps the activated, widget and
 * active-app state; deactivation tears all of this down and stops the service.
 */
package com.privenex.hiddenappsdetector.logic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.privenex.hiddenappsdetector.db.AppDB;
import com.privenex.hiddenappsdetector.db.AppEntity;
import com.privenex.hiddenappsdetector.events.PerAppListChangeddEvent;
import com.privenex.hiddenappsdetector.utils.FeatureUtil;
import com.privenex.hiddenappsdetector.widget.Widget;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.managers.RunningAppsManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Foreground service that records each app that comes to the foreground in the activity log
 * and shows or hides the floating widget. ServerManager sends it the actions.
 */
public class AppService extends Service implements RunningAppsManager.RunningAppsListener {

    /**
     * Log tag for the messages of this service.
     */
    public static String TAG = AppService.class.getSimpleName();

    public static final String ACTION_ACTIVATE = "com.privenex.hiddenappsdetector.ACTIVATE";
    public static final String ACTION_DEACTIVATE = "com.privenex.hiddenappsdetector.DEACTIVATE";
    public static final String ACTION_SHOW_WIDGET = "com.privenex.hiddenappsdetector.SHOW_WIDGET";
    public static final String ACTION_HIDE_WIDGET = "com.privenex.hiddenappsdetector.HIDE_WIDGET";
    public static final String ACTION_UpdateNotification = "com.privenex.hiddenappsdetector.UPDATE_NOTIFICATION";

    /**
     * Written by this service and read by AppAccessibilityService through getRunningAppsManager;
     * volatile makes the latest write visible to any thread that reads it.
     */
    private static volatile RunningAppsManager sRunningAppsManager;

    /** The widget's close button. */
    public static void hideWidget() {
        ServerManager.hideWidget();
    }

    /** The manager that the accessibility service feeds, or null while the service is not active. */
    static RunningAppsManager getRunningAppsManager() {
        return sRunningAppsManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called first on every command, so the service is in the foreground before any branch
        // runs; deactivate removes the notification again.
        startForeground(NotificationUtil.NOTIFICATION_ID, NotificationUtil.buildNotification(this));

        // restarted by the system after it was stopped: go on as the flags say
        String action = intent != null ? intent.getAction()
                : (ServerFlags.i().activated() ? ACTION_ACTIVATE : ACTION_DEACTIVATE);
        LogHelper.log(TAG, "onStartCommand " + action);

        // An unknown action does nothing beyond the foreground call.
        if (ACTION_ACTIVATE.equals(action)) {
            activate();
        } else if (ACTION_DEACTIVATE.equals(action)) {
            deactivate();
        } else if (ACTION_SHOW_WIDGET.equals(action)) {
            Widget.i().show();
            ServerFlags.i().setWidgetShown(true);
        } else if (ACTION_HIDE_WIDGET.equals(action)) {
            Widget.i().hide();
            ServerFlags.i().setWidgetShown(false);
        } else if (ACTION_UpdateNotification.equals(action)) {
            NotificationUtil.updateNotification(this, NotificationUtil.NOTIFICATION_ID, NotificationUtil.buildNotification(this));
        }
        // START_STICKY lets the system restart the service with a null intent, which the flags
        // turn into an activate or deactivate action above.
        return START_STICKY;
    }

    private void activate() {
        // When start conditions fail, the starting flag is cleared and the service shuts down
        // instead of staying in the foreground.
        if (!ServerManager.hasStartConditions()) {
            ServerFlags.i().setStartingServer(false);
            deactivate();
            return;
        }

        // A repeated activation keeps the existing manager instead of starting a second one.
        if (sRunningAppsManager == null) {
            RunningAppsManager manager = new RunningAppsManager();
            manager.start();
            manager.addListener(this);
            // The watcher is set up only when the accessibility service is not used; otherwise
            // AppAccessibilityService feeds the manager.
            if (!FeatureUtil.shouldUseAccessibilityService()) {
                RunningAppsWatcher.i().setup(manager);
                RunningAppsWatcher.i().start();
            }
            // Published only after it is started and has its listener, so the accessibility
            // service never sees a half-built manager.
            sRunningAppsManager = manager;
        }

        ServerFlags.i().setActivated(true);
        ServerFlags.i().setStartingServer(false);
    }

    private void deactivate() {
        stopRunningApps();

        Widget.i().hide();
        ServerFlags.i().setWidgetShown(false);
        ServerFlags.i().setActivated(false);

        // Removes the notification, then stops; onDestroy calls stopRunningApps again, where the
        // cleared field skips the manager.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopRunningApps();
        super.onDestroy();
    }

    /** Stops the watcher (MIUI) and the manager, so that a later activation sets them up anew. */
    private static void stopRunningApps() {
        // The watcher is released whether or not it was set up in activate.
        RunningAppsWatcher.i().release();
        if (sRunningAppsManager != null) {
            sRunningAppsManager.stop();
            sRunningAppsManager = null;
        }
    }

    @Override
    public void onRunningAppChanged(String packageName, boolean isActivity) {
        // This app itself is never logged.
        if (getPackageName().equals(packageName))
            return;

        ServerFlags.i().setActiveApp(packageName);

        long now = System.currentTimeMillis();
        AppEntity latest = AppDB.getLatestApp();
        // An end date of 0 marks the entry that is still open; it is closed at the same instant
        // the new one starts, so entries meet without a gap. If app A was opened at 1000 and B
        // comes up at 5000, A gets end 5000 and B starts at 5000 with end 0.
        if (latest != null && latest.getEndDate() == 0) {
            latest.setEndDate(now);
            AppDB.update(latest);
        }

        AppEntity entity = new AppEntity(packageName);
        entity.setStartDate(now);
        AppDB.add(entity);

        // Posted sticky, so a list screen that registers later still learns of the change.
        EventBus.getDefault().postSticky(new PerAppListChangeddEvent());
    }

    @Override
    public void onClassNameChanged(String className) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable: the service is used only through started commands.
        return null;
    }
}
