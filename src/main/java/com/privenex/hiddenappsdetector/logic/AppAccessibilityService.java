/*
 * Holds its own instance in a static field while connected, so i() returns null once it is unbound
 * or destroyed. Only window-state changes that carry a package name are passed on, and only while
 * AppService has a running-apps manager; otherwise the events are dropped.
 */
package com.privenex.hiddenappsdetector.logic;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.privenex.taflib.managers.RunningAppsManager;

/** Tells AppService which app comes to the foreground (window-state events), everywhere but MIUI. */
public class AppAccessibilityService extends AccessibilityService {

    private static AppAccessibilityService sInstance;

    /** The connected service, or null. */
    public static AppAccessibilityService i() {
        return sInstance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        sInstance = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null)
            return;

        RunningAppsManager manager = AppService.getRunningAppsManager();
        // The manager is null while AppService is not active, and the event is then ignored.
        if (manager != null) {
            CharSequence className = event.getClassName();
            manager.updateCurrentRunningApp(event.getPackageName().toString(),
                    className == null ? null : className.toString());
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared on unbind and again on destroy, so i() never hands out a disconnected service.
        sInstance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        super.onDestroy();
    }
}
