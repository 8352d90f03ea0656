/*
 * Checks the first start of the app. The tests cover the unpaid main screen, the settings and
 * ignore list stored on first run, the upgrade step for a new version code, the title that follows
 * the stored pro state, and the notification permission round trip. Each test starts as a fresh
 * process.
 */
package com.privenex.hiddenappsdetector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.privenex.hiddenappsdetector.db.IgnoredAppDB;
import com.privenex.hiddenappsdetector.logic.ServerFlags;
import com.privenex.hiddenappsdetector.pro.ProHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheMainScreenUnpaid() {
        MainActivity activity = startMain().get();

        assertEquals("Hidden Apps Detector", activity.getSupportActionBar().getTitle().toString());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.start_server)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.show_widget)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help_panel).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.help_message)).getText().toString().contains("Activate"));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());

        // the pro check ran against the billing client, which has no store here
        assertTrue(App.settings().getProCheckTime() > 0);
        assertFalse(App.isPro());
    }

    @Test
    public void firstStartStoresTheDefaultsAndTheInitialIgnoreList() {
        // No activity is started here; the Application's creation alone must already have stored
        // these defaults and seeded the ignore list.
        assertFalse(App.settings().getFirstTime());
        assertEquals(1, App.settings().getVersionCode());
        assertEquals("light", App.settings().getTheme());
        assertEquals(60, App.settings().getPinnedWidgetTransparency());
        assertTrue(App.settings().getDbInitialized());
        assertTrue(IgnoredAppDB.exists("com.touchtype.swiftkey"));
    }

    @Test
    public void aNewVersionRunsTheUpdates() {
        // Rewinding the stored version to 0 and re-running onCreate makes this look like an
        // upgrade. The upgrade is expected to clear the activated flag and store version 1 again.
        App.settings().setVersionCode(0);
        ServerFlags.i().setActivated(true);
        app().onCreate();
        assertFalse(ServerFlags.i().activated());
        assertEquals(1, App.settings().getVersionCode());
    }

    @Test
    public void proFollowsTheStoredState() {
        // The title is read when the activity starts, so the pro state is set first.
        ProHelper.updateProState(true);
        assertTrue(App.isPro());
        assertEquals("Hidden Apps Detector Pro", startMain().get().getSupportActionBar().getTitle().toString());
        ProHelper.updateProState(false);
        assertFalse(App.isPro());
    }

    @Test
    public void theNotificationPermissionIsAskedFor() {
        // The activity is built directly so that the permission request made during setup can be
        // read and answered.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // Passing a grant back through the activity's own callback is what records
        // notificationGranted in the settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(App.settings().getNotificationGranted());
    }
}
