/*
 * Tests the floating widget. The test grants the accessibility and overlay permissions, flips the
 * widget switch, hands AppService the intents the app sends, and finds the widget among the views
 * added to the WindowManager. One test drives an accessibility event until the knob shows the
 * foreground app's icon, opens the main screen from the knob, then closes the widget. The other
 * test hides both optional buttons. AppService only runs commands when runStartedServices passes
 * it intents, so every step that sends one must be followed by that call.
 */
package com.privenex.hiddenappsdetector.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.AppTestBase;
import com.privenex.hiddenappsdetector.MainActivity;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.logic.AppAccessibilityService;
import com.privenex.hiddenappsdetector.logic.AppService;
import com.privenex.hiddenappsdetector.logic.ServerFlags;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

public class WidgetTest extends AppTestBase {

    /**
     * Robolectric's window-manager shadow records the views added to it, activity windows
     * included, so callers filter this list.
     */
    private static List<View> overlayViews() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /**
     * In the widget's container, R.id.root is a direct child, which tells it apart from activity
     * windows; the panel is root's first child. The method returns null while no widget is
     * attached, which the tests use to wait for it to appear or vanish.
     */
    private static ViewGroup widgetPanel() {
        for (View view : overlayViews()) {
            View root = view.findViewById(R.id.root);
            if (root != null && root.getParent() == view) // the widget_container, not an activity
                return (ViewGroup) ((ViewGroup) root).getChildAt(0);
        }
        return null;
    }

    /** Hands the intents that the app sent to the service, in order. */
    private static void runStartedServices(ServiceController<AppService> service) {
        // Idle first so intents posted to the main thread are queued before the queue is drained.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent;
        // Every intent is given to the same service instance, so state from one command is seen by
        // the next, and the startId is always 1. The loop also picks up intents that the commands
        // send themselves and ends only when the queue is empty.
        while ((intent = shadowOf(app()).getNextStartedService()) != null)
            service.withIntent(intent).startCommand(0, 1);
    }

    /** Turns the widget switch on with the permissions granted and runs the service until the widget shows. */
    private static ServiceController<AppService> showWidget(MainActivity activity) {
        // Lists the app's accessibility service as enabled, in the package/class form the setting
        // uses, and allows overlays, so both permissions read as granted.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/" + AppAccessibilityService.class.getName());
        ShadowSettings.setCanDrawOverlays(true);
        ((SwitchCompat) activity.findViewById(R.id.show_widget)).performClick();

        // the widget switch turns the service on too: activate, then show the widget
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent activate = shadowOf(app()).getNextStartedService();
        assertEquals(AppService.ACTION_ACTIVATE, activate.getAction());
        // The first intent must be ACTION_ACTIVATE. It creates the service, and the later intents
        // go to this same instance.
        ServiceController<AppService> service = Robolectric.buildService(AppService.class, activate).create().startCommand(0, 1);
        runStartedServices(service);
        waitFor(() -> widgetPanel() != null);
        return service;
    }

    @Test
    public void widgetSwitchShowsTheActiveAppAndCloseHidesIt() {
        install("com.example.visible", "Visible", true, 1);
        // A plain green ColorDrawable icon lets the test tell when the app's icon has reached the
        // knob.
        shadowOf(app().getPackageManager()).setApplicationIcon("com.example.visible", new ColorDrawable(0xFF00FF00));
        // Set before the widget is shown, so it is built with the close button and this colour.
        App.settings().setShowCloseButton(true);
        App.settings().setWidgetBackgroundColor(0xFF123456);

        MainActivity activity = startMain().get();
        SwitchCompat showWidget = activity.findViewById(R.id.show_widget);
        ServiceController<AppService> service = showWidget(activity);
        // Turning the widget on must also check the server switch.
        assertTrue(ServerFlags.i().widgetShown());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.start_server)).isChecked());

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.visible");
        event.setClassName("com.example.visible.Main");
        // A window-state change naming the visible app is the event that drives the knob's icon.
        Robolectric.setupService(AppAccessibilityService.class).onAccessibilityEvent(event);
        ImageView knob = (ImageView) widgetPanel().getChildAt(0);
        waitFor(() -> knob.getDrawable() instanceof ColorDrawable);

        knob.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        ViewGroup actions = (ViewGroup) widgetPanel().getChildAt(1);
        // The action strip's GradientDrawable must carry the stored colour 0xFF123456.
        assertEquals(0xFF123456, ((android.graphics.drawable.GradientDrawable) actions.getBackground()).getColor().getDefaultColor());
        View close = actions.getChildAt(0);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Close only sends an intent, so the widget disappears, the flag clears and the switch
        // unchecks only after that intent reaches the service.
        close.performClick();
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        runStartedServices(service);
        waitFor(() -> widgetPanel() == null);
        assertFalse(ServerFlags.i().widgetShown());
        waitFor(() -> !showWidget.isChecked());
    }

    @Test
    public void withoutCloseAndInfoButtonsTheKnobStillShows() {
        App.settings().setShowCloseButton(false);
        App.settings().setShowAppInfoPage(false);
        showWidget(startMain().get());
        ViewGroup panel = widgetPanel();
        waitFor(() -> panel.getChildAt(1).getVisibility() == View.GONE);
        // With both buttons off, the second child is gone but the container stays drawn with alpha
        // above zero.
        assertTrue(((View) panel.getParent()).getAlpha() > 0);
    }
}
