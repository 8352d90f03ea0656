/*
 * Opens the About screen from the main menu and checks the version label, the hidden gdpr row, and
 * what each of the three buttons starts. Clicks on the rate and contact buttons are read from the
 * application's shadow, where their intents are recorded. The legal-notices button is followed
 * into its dialog's WebView.
 */
package com.privenex.hiddenappsdetector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.AppTestBase;
import com.privenex.hiddenappsdetector.MainActivity;
import com.privenex.hiddenappsdetector.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AppTestBase {

    @Test
    public void aboutShowsTheVersionAndItsButtonsWork() {
        MainActivity main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        FragmentWrapperActivity about = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals("v1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.gdpr).getVisibility());

        about.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link must end with "id=" plus this app's package name, whatever comes before
        // it.
        assertTrue(rate.getDataString().endsWith("id=" + app().getPackageName()));

        about.findViewById(R.id.contact_us).performClick();
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals("mailto:" + App.VENDOR_EMAIL, mail.getDataString());

        about.findViewById(R.id.show_legal_notices).performClick();
        // Idling commits the dialog fragment transaction so the tag lookup can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment legal = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("WebDialog");
        // The WebView is found by walking the dialog's view tree instead of by id.
        WebView page = findWebView(legal.getDialog().getWindow().getDecorView());
        assertEquals("file:///android_asset/privacy.html", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Searches depth first, checking the view itself before its children in child order. It
     * returns the first WebView met, or null when the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
