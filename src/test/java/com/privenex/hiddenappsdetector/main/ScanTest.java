/*
 * Runs the hidden-app scan end to end under Robolectric and then ignores one of the apps it finds.
 * Four packages are set up that differ in launcher entry, component state and ignore list. The
 * scan is started from the main menu, and the test checks the result intent, the result screen and
 * the effect of an ignore click. A second test builds the result screen directly with an empty
 * list. Both tests rely on AppTestBase's install helper and on IgnoredAppDB.
 */
package com.privenex.hiddenappsdetector.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.hiddenappsdetector.AppTestBase;
import com.privenex.hiddenappsdetector.MainActivity;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.db.IgnoredAppDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class ScanTest extends AppTestBase {

    /**
     * Reads the current text of the view with this id; the cast fails if that view is not a
     * TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanFromTheMenuListsTheHiddenAppsAndIgnoreRemovesOne() {
        // Of the four packages, only com.example.nolauncher and com.example.disabled are expected
        // as hidden, so the count asserted below is 2.
        install("com.example.normal", "Normal", true, 1000);
        install("com.example.nolauncher", "No launcher", false, 1000);
        install("com.example.disabled", "Disabled", true, 1000);
        // The package was installed with true, like the normal one, so disabling its Main
        // component is what must make it count as hidden.
        app().getPackageManager().setComponentEnabledSetting(new ComponentName("com.example.disabled", "com.example.disabled.Main"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        install("com.example.ignored", "Ignored", false, 1000);
        // This package has the same false flag as the no-launcher one, so only its ignore-list
        // entry keeps it out of the count.
        IgnoredAppDB.add("com.example.ignored");

        MainActivity main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_scan);
        // The click only records the intent; ScanActivity is built from that intent by hand.
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<ScanActivity> scanController = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup();
        ScanActivity scan = scanController.get();

        // The scan finishes asynchronously. Peeking, rather than taking, keeps the result intent
        // queued for getNextStartedActivity below.
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals("2", text(scan, R.id.threats_count));
        Intent resultIntent = shadowOf(scan).getNextStartedActivity();
        scanController.pause(); // the result screen covers the scan screen: it starts once
        // Draining the looper after the pause lets any late second start run before the null
        // check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(scan).getNextStartedActivity());
        ArrayList<String> found = resultIntent.getStringArrayListExtra(ScanActivity.KEY_APPS);
        assertEquals(2, found.size());
        assertTrue(found.contains("com.example.nolauncher"));
        assertTrue(found.contains("com.example.disabled"));

        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, resultIntent).setup().get();
        assertEquals("2 hidden apps found", text(result, R.id.result_description));
        RecyclerView issues = result.findViewById(R.id.issues_list);
        // Rows are laid out asynchronously, so both must exist before they are read.
        waitFor(() -> issues.getChildCount() == 2);
        // Row order is not fixed, so the label of the first row decides which package the ignore
        // click must have stored.
        String first = ((TextView) issues.getChildAt(0).findViewById(R.id.issue_description)).getText().toString();
        issues.getChildAt(0).findViewById(R.id.ignore).performClick();
        waitFor(() -> issues.getAdapter().getItemCount() == 1);
        assertTrue(IgnoredAppDB.exists("No launcher".equals(first) ? "com.example.nolauncher" : "com.example.disabled"));
    }

    @Test
    public void withNoHiddenAppsTheResultSaysSo() {
        Intent intent = new Intent(app(), ScanResultActivity.class).putStringArrayListExtra(ScanActivity.KEY_APPS, new ArrayList<>());
        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        assertEquals("No hidden apps found", text(result, R.id.result_description));
        // Asserting that the count is not above zero means the list is empty.
        assertFalse(((RecyclerView) result.findViewById(R.id.issues_list)).getAdapter().getItemCount() > 0);
    }
}
