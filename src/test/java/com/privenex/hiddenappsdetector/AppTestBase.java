package com.privenex.hiddenappsdetector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.privenex.hiddenappsdetector.db.DbHelper;
import com.privenex.hiddenappsdetector.logic.ServerFlags;
import com.privenex.hiddenappsdetector.prefs.SettingsHelper;
import com.privenex.hiddenappsdetector.widget.Widget;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Robolectric gives each test a new Application but keeps the classes: the app's singletons are
 * dropped after each test so that the next one starts as a fresh process does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void dropSingletons() throws Exception {
        DbHelper.i().close();
        for (Class<?> c : new Class<?>[]{SettingsHelper.class, ServerFlags.class, DbHelper.class, Widget.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Harmony keeps each preferences file open for the process
        Field harmony = Class.forName("com.frybits.harmony.Harmony").getDeclaredField("SINGLETON_MAP");
        harmony.setAccessible(true);
        ((Map<?, ?>) harmony.get(null)).clear();
        EventBus.getDefault().removeAllStickyEvents();
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Starts the app as the launcher does; the notification permission request is set aside. */
    protected static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        return controller;
    }

    /** A package without activities, to install; signature may be null. */
    protected static PackageInfo packageInfo(String pkg, int flags, long installTime, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = installTime;
        info.signatures = signature == null ? null : new Signature[]{new Signature(signature)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = true;
        return info;
    }

    /** Installs a user app with one activity, a launcher activity when launchable. */
    protected static void install(String pkg, String label, boolean launchable, long installTime) {
        PackageInfo info = packageInfo(pkg, 0, installTime, null);
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        if (launchable) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
    }

    /** Runs the main looper until the condition holds (background threads go on meanwhile). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
