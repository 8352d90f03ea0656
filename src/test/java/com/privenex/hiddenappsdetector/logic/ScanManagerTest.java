/*
 * Checks how ScanManager judges user apps by their signing certificate. An app signed with a
 * system app's key passes. So does an app signed with the key of a user app whose install time is
 * earlier than the system apps'. A package on the built-in whitelist always passes, while other
 * keys do not.
 */
package com.privenex.hiddenappsdetector.logic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;

import com.privenex.hiddenappsdetector.AppTestBase;

import org.junit.Test;

public class ScanManagerTest extends AppTestBase {

    /**
     * Installs a package signed with the given signature string, flagged FLAG_SYSTEM when system
     * is true, with the given first install time.
     */
    private static void sign(String pkg, String signature, boolean system, long installTime) {
        shadowOf(app().getPackageManager()).installPackage(
                packageInfo(pkg, system ? ApplicationInfo.FLAG_SYSTEM : 0, installTime, signature));
    }

    @Test
    public void hiddenAppsSignedLikeSystemAppsArePassed() {
        sign("com.example.system", "0a0b", true, 100);
        sign("com.example.samekey", "0a0b", false, 500);
        sign("com.example.otherkey", "0c0d", false, 500);
        sign("com.example.system2", "001f", true, 100);
        sign("com.example.samehash", "0100", false, 500); // another key with the same hash code

        // initialize runs before any scanApp, so the signatures of the installed packages are
        // collected first.
        ScanManager manager = new ScanManager(null);
        manager.initialize();

        assertTrue(manager.scanApp("com.example.samekey").isSafe());
        assertFalse(manager.scanApp("com.example.otherkey").isSafe());
        // A matching hash code alone is not enough; the signature itself has to match.
        assertFalse(manager.scanApp("com.example.samehash").isSafe());
    }

    @Test
    public void userAppsInstalledWithTheSystemLendTheirSignature() {
        sign("com.example.system", "0a0b", true, 100);
        sign("com.example.preinstalled", "0e0f", false, 50);
        sign("com.example.samekey", "0e0f", false, 500);

        ScanManager manager = new ScanManager(null);
        manager.initialize();

        // The preinstalled app's install time of 50 is before the system app's 100, and it shares
        // its key with samekey.
        assertTrue(manager.scanApp("com.example.samekey").isSafe());
    }

    @Test
    public void preWhitelistedPackagesAreNeverReported() {
        sign("com.android.chrome", "0c0d", false, 500);

        ScanManager manager = new ScanManager(null);
        manager.initialize();

        assertTrue(manager.scanApp("com.android.chrome").isSafe());
    }
}
