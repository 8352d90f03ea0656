/*
 * Checks taflib helpers against Robolectric's package manager and themes. The tests cover the user
 * and system package lists, label lookup, parsing of the stored widget position, theme attribute
 * lookup, and WeakArrayList iteration while listeners remove themselves.
 */
package com.privenex.taflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.view.ContextThemeWrapper;

import com.privenex.hiddenappsdetector.AppTestBase;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.prefs.DefaultPrefs;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.types.Point2;
import com.privenex.taflib.types.WeakArrayList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaflibTest extends AppTestBase {

    @Test
    public void packagesSplitIntoUserAndSystemApps() {
        install("com.example.user", "User app", true, 1);
        // FLAG_UPDATED_SYSTEM_APP alone must put the package in the system list and keep it out of
        // the user list.
        shadowOf(app().getPackageManager()).installPackage(
                packageInfo("com.example.updatedsystem", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, 1, null));

        List<String> user = PackageHelper.getUserApps(app());
        assertTrue(user.contains("com.example.user"));
        assertFalse(user.contains("com.example.updatedsystem"));
        assertTrue(PackageHelper.getSystemApps(app()).contains("com.example.updatedsystem"));

        assertEquals("User app", PackageHelper.getAppLabel(app(), "com.example.user"));
        // A missing package gives an empty label rather than null.
        assertEquals("", PackageHelper.getAppLabel(app(), "com.example.missing"));
        assertFalse(PackageHelper.isPackageInstalled(app(), "com.example.missing"));
    }

    @Test
    public void theStoredWidgetPositionReadsBack() {
        // Point.toString gives the form "Point(x, y)", which fromString must parse. The default
        // position must read back as (0, 0), a negative x must survive the round trip, and "5x6"
        // must give null.
        String stored = new Point(DefaultPrefs.WIDGET_POS).toString();
        assertEquals(new Point2(0, 0), Point2.fromString(stored));
        assertEquals(new Point2(-5, 1200), Point2.fromString(new Point2(-5, 1200).toString()));
        assertNull(Point2.fromString("5x6"));
    }

    @Test
    public void themeAttributesResolve() {
        ContextThemeWrapper dark = new ContextThemeWrapper(app(), R.style.AppTheme_Dark);
        assertEquals(R.style.AppTheme_Dark_Dialog, ThemeHelper.getResourceId(dark, R.attr.customDialog));
        assertEquals(app().getColor(R.color.icon_tint_dark), ThemeHelper.getColor(dark, R.attr.myIconTint));
        // The framework theme lacks customDialog, so the lookup gives 0.
        assertEquals(0, ThemeHelper.getResourceId(new ContextThemeWrapper(app(), android.R.style.Theme), R.attr.customDialog));
    }

    @Test
    public void listenersThatRemoveThemselvesWhileNotifiedSkipNoOther() {
        WeakArrayList<Runnable> listeners = new WeakArrayList<>();
        List<Runnable> called = new ArrayList<>();
        // Each lambda refers to itself through the array, so it can remove exactly itself.
        Runnable[] all = new Runnable[3];
        for (int i = 0; i < all.length; i++) {
            final int n = i;
            all[n] = () -> {
                called.add(all[n]);
                listeners.remove(all[n]);
            };
            listeners.add(all[n]);
        }
        // Each listener removes itself while the loop runs. All three must still run, in order: a
        // list that shifted the rest down after the first removal would skip the second listener
        // and record only the first and the third.
        for (Runnable listener : listeners)
            listener.run();
        assertEquals(Arrays.asList(all), called);
    }
}
