/*
 * Drives the activity log end to end. The start switch first asks for a missing permission. Once
 * accessibility, or usage access on MIUI, is granted, it starts AppService, which marks the server
 * activated and runs in the foreground. Window changes fed to the accessibility service become log
 * entries. The main screen lists them newest first, flags apps without a launcher entry, leaves
 * out ignored and uninstalled ones, and empties on a confirmed delete-all. Robolectric records
 * service starts instead of running them, so each test takes the next started intent and runs its
 * command itself.
 */
package com.privenex.hiddenappsdetector.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.hiddenappsdetector.AppTestBase;
import com.privenex.hiddenappsdetector.MainActivity;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.db.AppDB;
import com.privenex.hiddenappsdetector.db.AppEntity;
import com.privenex.hiddenappsdetector.db.IgnoredAppDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

public class ActivityLogTest extends AppTestBase {

    /**
     * Writes this app's service as the enabled accessibility service, in the package/class form
     * the secure setting holds, so the app sees it as on.
     */
    private static void enableAccessibilityService() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/" + AppAccessibilityService.class.getName());
    }

    /** The switch asks for the permission that the mode needs, and stays off. */
    private static void switchOnWithoutPermission(SwitchCompat start) {
        start.performClick();
        // waitFor runs the main looper until the permission dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(start.isChecked());
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Takes the next recorded service intent, failing if there is none. It then runs onCreate and
     * onStartCommand with flags 0 and start id 1.
     */
    private static ServiceController<AppService> runNextServiceCommand() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull(intent);
        return Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Builds a TYPE_WINDOW_STATE_CHANGED event for the package and class and hands it straight to
     * the service's callback.
     */
    private static void windowChanged(AppAccessibilityService service, String pkg, String className) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(className);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void startSwitchRecordsForegroundAppsAndTheMainScreenListsThem() {
        // The visible app gets a launcher activity; the hidden one gets only a plain activity.
        // Both are logged, but only the hidden one shows the hidden-app message.
        install("com.example.visible", "Visible", true, 1);
        install("com.example.hidden", "Hidden", false, 1);
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        SwitchCompat start = activity.findViewById(R.id.start_server);

        // Accessibility is still off, so this first tap only shows the permission dialog.
        switchOnWithoutPermission(start);

        enableAccessibilityService();
        start.performClick();
        // The peek leaves the intent in place for runNextServiceCommand to take.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        ServiceController<AppService> service = runNextServiceCommand();
        assertTrue(ServerFlags.i().activated());

        // Tapping the foreground notification must open MainActivity.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        AppAccessibilityService accessibility = Robolectric.setupService(AppAccessibilityService.class);
        windowChanged(accessibility, "com.example.visible", null); // no class name: not an activity
        windowChanged(accessibility, "com.example.visible", "com.example.visible.Main");
        // After both events the count is 1, so only the event with a class name was logged.
        waitFor(() -> AppDB.getCount() == 1);
        // The app's own screen is expected to add no entry, so the second entry is the hidden app.
        windowChanged(accessibility, app().getPackageName(), MainActivity.class.getName());
        windowChanged(accessibility, "com.example.hidden", "com.example.hidden.Main");
        waitFor(() -> AppDB.getCount() == 2);
        assertEquals("com.example.hidden", ServerFlags.i().activeApp());
        // Starting a new foreground app sets an end date on the previous entry.
        assertTrue("the earlier entry is closed", AppDB.getOneByPackage("com.example.visible").getEndDate() > 0);

        // Pausing and resuming makes the screen reload the log. Both the adapter count and the
        // laid-out rows must reach 2 before rows are read.
        controller.pause().resume();
        RecyclerView list = activity.findViewById(R.id.apps_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // Row 0 is the newest entry, the hidden app. It lacks a launcher activity, so it shows the
        // message.
        View newest = list.getChildAt(0);
        assertEquals("Hidden", ((TextView) newest.findViewById(R.id.app_name)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.hidden_app_message).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.hidden_app_message).getVisibility());

        // switching off stops the service
        start.performClick();
        // Switching off also goes through a service start, and that command deactivates the server
        // and stops the service.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        ServiceController<AppService> stopped = runNextServiceCommand();
        assertFalse(ServerFlags.i().activated());
        assertTrue(shadowOf(stopped.get()).isStoppedBySelf());
    }

    @Test
    public void ignoredAndUninstalledAppsAreNotListed() {
        install("com.example.visible", "Visible", true, 1);
        install("com.example.ignored", "Ignored", true, 1);
        for (String pkg : new String[]{"com.example.visible", "com.example.ignored", "com.example.gone"}) {
            AppEntity entry = new AppEntity(pkg);
            entry.setStartDate(System.currentTimeMillis());
            AppDB.add(entry);
        }
        // The ignored app stays in the log database but is left out of the list. The uninstalled
        // one is deleted from the database when the list loads.
        IgnoredAppDB.add("com.example.ignored");

        RecyclerView list = startMain().get().findViewById(R.id.apps_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Visible", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertFalse(AppDB.exists("com.example.gone"));
        assertTrue(AppDB.exists("com.example.ignored"));
    }

    @Test
    public void theListIsNewestFirstAndShowsWhatChanged() {
        install("com.example.old", "Old", true, 1);
        install("com.example.recent", "Recent", true, 1);
        long now = System.currentTimeMillis();
        for (String pkg : new String[]{"com.example.old", "com.example.recent"}) {
            AppEntity entry = new AppEntity(pkg);
            // The old entry starts 30 days back: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. That
            // exceeds int's range, so the 30L keeps the product in long.
            entry.setStartDate(pkg.endsWith("old") ? now - 30L * 24 * 3600 * 1000 : now);
            AppDB.add(entry);
        }
        ActivityController<MainActivity> controller = startMain();
        RecyclerView list = controller.get().findViewById(R.id.apps_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Recent", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());

        // the recent app hides its launcher icon: back on the main screen its row says so
        app().getPackageManager().setComponentEnabledSetting(new ComponentName("com.example.recent", "com.example.recent.Main"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Resuming rechecks launcher status, so disabling the recent app's only activity turns on
        // its message.
        controller.pause().resume();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.hidden_app_message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void onMiuiTheLogRunsOnUsageAccess() {
        // With this property set, XiaomiHelper.isMiUi returns true, and the log is expected to run
        // on usage access instead of accessibility.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Usage access starts denied, so the first tap only asks for it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity activity = startMain().get();
        SwitchCompat start = activity.findViewById(R.id.start_server);

        switchOnWithoutPermission(start);

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        start.performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        ServiceController<AppService> service = runNextServiceCommand();
        assertTrue(ServerFlags.i().activated());
        // On this path the RunningAppsWatcher singleton is running after activation.
        assertTrue(RunningAppsWatcher.i().isRunning());

        // Sends ACTION_DEACTIVATE to the same service as start id 2, which must stop the watcher.
        service.withIntent(new Intent(app(), AppService.class).setAction(AppService.ACTION_DEACTIVATE)).startCommand(0, 2);
        assertFalse(RunningAppsWatcher.i().isRunning());
    }

    @Test
    public void deleteAllEmptiesTheLogAfterConfirmation() {
        install("com.example.visible", "Visible", true, 1);
        AppEntity entry = new AppEntity("com.example.visible");
        entry.setStartDate(System.currentTimeMillis());
        AppDB.add(entry);
        MainActivity activity = startMain().get();
        RecyclerView list = activity.findViewById(R.id.apps_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Delete-all asks first. Only the dialog's positive button empties the log, both in the
        // adapter and in the database.
        activity.findViewById(R.id.delete_all).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, AppDB.getCount());
    }
}
