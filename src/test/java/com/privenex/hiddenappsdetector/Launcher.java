/*
 * Starts MainActivity under Robolectric and prints a text dump of the main screen. The dump shows
 * the action bar title, each switch with an x when checked, and the help message when the help
 * panel is visible. It then prints the activity log's entry count, followed by the name and start
 * date of each laid-out row.
 */
package com.privenex.hiddenappsdetector;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the app in Robolectric from its manifest, as the launcher
 * does, and prints what the main screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted main-thread work so the screen shows its first load before it is read.
        ShadowLooper.idleMainLooper();

        System.out.println("== " + activity.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.start_server, R.id.show_widget}) {
            CompoundButton button = activity.findViewById(id);
            System.out.println("[" + (button.isChecked() ? "x" : " ") + "] " + button.getText());
        }
        View help = activity.findViewById(R.id.help_panel);
        if (help.getVisibility() == View.VISIBLE)
            System.out.println(((TextView) activity.findViewById(R.id.help_message)).getText());

        RecyclerView list = activity.findViewById(R.id.apps_list);
        System.out.println("-- activity log: " + list.getAdapter().getItemCount() + " entries");
        // Only rows attached as children are printed, which can be fewer than the adapter's item
        // count printed above.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.app_name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.start_date)).getText());
        }
    }
}
