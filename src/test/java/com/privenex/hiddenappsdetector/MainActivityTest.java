package com.privenex.hiddenappsdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Hidden Apps Detector", activity.getSupportActionBar().getTitle().toString());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.start_server)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.show_widget)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help_panel).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.help_message)).getText().toString().contains("Activate"));
        assertFalse(App.isPro());
    }
}
