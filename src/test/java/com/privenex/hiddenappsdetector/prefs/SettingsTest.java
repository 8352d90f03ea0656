/*
 * Tests the settings screen that the main menu opens. It checks the theme and language summaries,
 * the transparency slider, the background-colour picker dialog, and a theme switch that recreates
 * both the settings and the main activity. Each change is checked through App.settings(), so the
 * preference keys and the settings getters must stay in step. A second test checks the default
 * language under a German locale.
 */
package com.privenex.hiddenappsdetector.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.AppTestBase;
import com.privenex.hiddenappsdetector.MainActivity;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.events.RestartAppEvent;
import com.privenex.hiddenappsdetector.ui.FragmentWrapperActivity;
import com.privenex.hiddenappsdetector.utils.ColorPickerDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class SettingsTest extends AppTestBase {

    /**
     * Clicks the Settings menu item and builds FragmentWrapperActivity from the started intent
     * through full setup. The controller is returned so the caller can see a recreated instance
     * later.
     */
    private static ActivityController<FragmentWrapperActivity> openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
    }

    /**
     * The wrapper hosts the fragment in R.id.content, and the cast fails if another fragment sits
     * there.
     */
    private static SettingsFragment settings(FragmentWrapperActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void settingsStoreThemeTransparencyAndColour() {
        ActivityController<MainActivity> main = startMain();
        ActivityController<FragmentWrapperActivity> controller = openSettings(main.get());
        SettingsFragment fragment = settings(controller.get());
        assertEquals("Light", fragment.findPreference("prefTheme").getSummary().toString());
        assertEquals("English", fragment.findPreference("prefLanguage").getSummary().toString());
        // English must be the only language value offered, exactly ["en"].
        assertEquals(Arrays.asList("en"), Arrays.asList(((ListPreference) fragment.findPreference("prefLanguage")).getEntryValues()));

        ((SeekBarPreference) fragment.findPreference("prefWidgetTransparency")).setValue(40);
        // Setting the slider value writes through to the stored settings at once.
        assertEquals(40, App.settings().getWidgetTransparency());
        // Only the "/100" ending of the summary is checked, so the part before it may be formatted
        // freely.
        assertTrue(fragment.findPreference("prefWidgetTransparency").getSummary().toString().endsWith("/100"));

        // Calling the click handler directly shows the picker as a dialog fragment tagged with the
        // preference key. executePendingTransactions makes it findable by that tag straight away.
        fragment.onPreferenceClick(fragment.findPreference("prefWidgetBackgroundColor"));
        controller.get().getSupportFragmentManager().executePendingTransactions();
        ColorPickerDialog picker = (ColorPickerDialog) controller.get().getSupportFragmentManager().findFragmentByTag("prefWidgetBackgroundColor");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((ColorPicker) dialog.findViewById(R.id.color_picker)).setColor(0xFF00FF00);
        // The chosen colour is stored only on the positive button; idling the looper runs any
        // posted work before the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF00FF00, App.settings().getWidgetBackgroundColor());

        // the settings screen and, through RestartAppEvent, the main screen are recreated dark
        MainActivity before = main.get();
        ((ListPreference) fragment.findPreference("prefTheme")).setValue("dark");
        // The value is stored at once, but the recreation is posted and only runs when the looper
        // idles.
        assertEquals("dark", App.settings().getTheme());
        shadowOf(Looper.getMainLooper()).idle();
        // After the event is handled it must no longer be held as sticky, so a later subscriber
        // does not restart the app again.
        assertNull(EventBus.getDefault().getStickyEvent(RestartAppEvent.class));
        // The controllers are read again because recreation replaces the activity instance; the
        // main instance must differ from the one held before.
        FragmentWrapperActivity recreated = controller.get();
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(recreated).callGetThemeResId());
        assertNotSame(before, main.get());
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(main.get()).callGetThemeResId());
    }

    @Test
    public void theDefaultLanguageFallsBackToEnglish() {
        // German is not among the offered values, so the default must fall back to "en".
        RuntimeEnvironment.setQualifiers("de");
        assertEquals("en", App.settings().getDefaultLanguage());
    }
}
