/*
 * Covers the ignore list screen. It is opened from the main menu and adds apps picked in a dialog
 * of installed user apps. Apps are removed either by a row's delete button or by its context menu.
 * Packages no longer installed drop out of the list.
 */
package com.privenex.hiddenappsdetector.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.privenex.hiddenappsdetector.AppTestBase;
import com.privenex.hiddenappsdetector.MainActivity;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.db.IgnoredAppDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListTest extends AppTestBase {

    /**
     * Reads the given label from each laid-out row in row order; rows not attached as children are
     * not read.
     */
    private static List<String> labels(RecyclerView list, int labelId) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            labels.add(((TextView) list.getChildAt(i).findViewById(labelId)).getText().toString());
        return labels;
    }

    @Test
    public void pickedAppsAreListedAndRemovedAgain() {
        install("com.example.alpha", "Alpha", true, 1);
        install("com.example.beta", "Beta", true, 1);
        install("com.example.gamma", "Gamma", true, 1);
        // Cleared first, because the first run seeds the ignore list.
        IgnoredAppDB.deleteAll();

        MainActivity main = startMain().get();
        // The menu click only records the IgnoreListActivity intent, and the activity is then
        // built from that intent by hand.
        shadowOf(main).clickMenuItem(R.id.action_ignore_list);
        IgnoreListActivity activity = Robolectric.buildActivity(IgnoreListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView ignored = activity.findViewById(R.id.apps_list);

        activity.findViewById(R.id.add).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView choices = picker.findViewById(R.id.lv_list);
        // Four rows are expected: Alpha, Beta, Gamma, then this app.
        waitFor(() -> choices.getChildCount() == 4);
        // this app is a user app too
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Hidden Apps Detector"), labels(choices, R.id.tv_title));
        // Taps rows 0 and 2, Alpha and Gamma, to mark them. Nothing is stored until the positive
        // button is pressed.
        choices.getChildAt(0).performClick();
        choices.getChildAt(2).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> ignored.getChildCount() == 2);
        assertEquals(List.of("Alpha", "Gamma"), labels(ignored, R.id.app_name));
        assertTrue(IgnoredAppDB.exists("com.example.alpha") && IgnoredAppDB.exists("com.example.gamma"));

        // Pressing the delete button on row 0 removes Alpha from both the list and the database.
        ignored.getChildAt(0).findViewById(R.id.delete).performClick();
        waitFor(() -> ignored.getChildCount() == 1);
        assertFalse(IgnoredAppDB.exists("com.example.alpha"));

        // Builds a context menu for the remaining row and fires its remove item, the second way to
        // drop an app.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        ignored.getChildAt(0).createContextMenu(menu);
        menu.performIdentifierAction(R.id.action_remove, 0);
        waitFor(() -> ignored.getChildCount() == 0);
        assertEquals(0, IgnoredAppDB.getCount());
    }

    @Test
    public void uninstalledAppsLeaveTheIgnoreList() {
        install("com.example.alpha", "Alpha", true, 1);
        IgnoredAppDB.deleteAll();
        // com.example.gone is never installed, so opening the screen should purge it. That leaves
        // one row and hides the progress view.
        IgnoredAppDB.add("com.example.alpha");
        IgnoredAppDB.add("com.example.gone");

        // Started directly, without going through the main screen.
        IgnoreListActivity activity = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        RecyclerView ignored = activity.findViewById(R.id.apps_list);
        waitFor(() -> ignored.getChildCount() == 1);
        assertFalse(IgnoredAppDB.exists("com.example.gone"));
        assertEquals(View.GONE, activity.findViewById(R.id.apps_progress).getVisibility());
    }
}
