/*
 * Hosts MainFragment as the app's main screen, under the toolbar and in the theme and language
 * held in the settings. On Android 15 and later it draws edge to edge and turns the window insets
 * into padding plus a status-bar placeholder height. At creation it may start a pro check, asks
 * for notification permission when it is missing, and reactivates the background service if it was
 * active. It listens for RestartAppEvent on the event bus while started and re-creates itself on
 * it; the options menu opens the scan, ignore list, settings and about screens.
 */
package com.privenex.hiddenappsdetector;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.privenex.hiddenappsdetector.events.RestartAppEvent;
import com.privenex.hiddenappsdetector.logic.ServerManager;
import com.privenex.hiddenappsdetector.main.IgnoreListActivity;
import com.privenex.hiddenappsdetector.main.MainFragment;
import com.privenex.hiddenappsdetector.main.ScanActivity;
import com.privenex.hiddenappsdetector.pro.Upgrader;
import com.privenex.hiddenappsdetector.ui.FragmentWrapperActivity;
import com.privenex.hiddenappsdetector.utils.PermissionUtil;
import com.privenex.hiddenappsdetector.utils.UiUtil;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.ViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the
     * notification request.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1;

    /**
     * Non-null only when a pro check was due at creation; released and cleared in onDestroy.
     */
    private Upgrader mUpgrader;

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so every resource this activity loads uses the
        // chosen language; recreate() runs it again, which is how a language change takes effect.
        super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views and
        // the toolbar use it.
        UiUtil.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Only on API 35 and later; light-status-bar appearance is turned off, so the status bar
        // icons are drawn light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.enable(this);
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(false);
        }

        setContentView(R.layout.activity_fragment_wrapper);
        setSupportActionBar(findViewById(R.id.toolbar));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View statusbarPlaceholder = findViewById(R.id.statusbarPlaceholder);
            // The root keeps left, right and bottom insets as padding, while the top inset becomes
            // the placeholder's height. For a top inset of 96 px the placeholder is 96 px high and
            // the root gets no top padding. Returning CONSUMED stops the children from applying
            // the same insets again.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(insets.left, 0, insets.right, insets.bottom);
                ViewHelper.resizeViewHeight(statusbarPlaceholder, insets.top);
                return WindowInsetsCompat.CONSUMED;
            });
        }

        // Only on a fresh start: after a re-creation the fragment manager restores MainFragment
        // itself, and replacing here would build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, new MainFragment())
                    .commit();
        }

        // The check time is saved as the Upgrader is created; the Upgrader is kept so onDestroy
        // can release it.
        if (App.settings().isProCheckRequired()) {
            mUpgrader = new Upgrader(this);
            App.settings().setProCheckTime(System.currentTimeMillis());
        }

        // The request is recorded in the settings before the system dialog opens; the answer is
        // stored in onRequestPermissionsResult.
        if (!PermissionUtil.hasNotificationPermissionsGranted()) {
            App.settings().sendNotificationPermissionRequest();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
        }

        // the service does not restart by itself after the app was stopped
        if (ServerManager.isActivated())
            ServerManager.activate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_NOTIFICATION_PERMISSION) {
            // An empty result array, as when the request is cancelled, counts as not granted.
            App.settings().setNotificationGranted(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so only a visible activity handles events. A
        // sticky RestartAppEvent posted while the activity is stopped is delivered when it
        // registers again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mUpgrader != null) {
            mUpgrader.release();
            mUpgrader = null;
        }
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(RestartAppEvent event) {
        // The sticky event is removed before re-creating; otherwise the new instance would receive
        // it again on registering in onStart and re-create itself in a loop.
        EventBus.getDefault().removeStickyEvent(event);
        recreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled item returns true; any other id goes to the superclass.
        if (id == R.id.action_scan) {
            startActivity(new Intent(this, ScanActivity.class));
        } else if (id == R.id.action_ignore_list) {
            startActivity(new Intent(this, IgnoreListActivity.class));
        } else if (id == R.id.action_settings) {
            showFragment(FragmentWrapperActivity.FRAGMENT_SETTINGS);
        } else if (id == R.id.action_about) {
            showFragment(FragmentWrapperActivity.FRAGMENT_ABOUT);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * fragment is one of the FragmentWrapperActivity constants, passed under KEY_FRAGMENT for that
     * activity to read.
     */
    private void showFragment(int fragment) {
        Intent intent = new Intent(this, FragmentWrapperActivity.class);
        intent.putExtra(FragmentWrapperActivity.KEY_FRAGMENT, fragment);
        startActivity(intent);
    }
}
