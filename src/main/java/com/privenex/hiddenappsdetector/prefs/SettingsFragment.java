/*
 * Shows the settings screen from R.xml.settings, stored in the SharedPreferences file named by
 * SettingsHelper, and keeps App.settings() in step with it. On create it calls exportPrefs on that
 * file and loads the XML. On Android Go it hides the widget options unless they are enabled for
 * Go, then fills summaries for the keys in mAutoSummaryPrefs. While resumed it imports each
 * changed key into App.settings(); a language or theme change posts a sticky RestartAppEvent and
 * recreates the activity, and the key's summary is refreshed. The background-colour preference
 * opens a ColorPickerDialog, and the chosen colour is written through App.settings().
 */
package com.privenex.hiddenappsdetector.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.events.RestartAppEvent;
import com.privenex.hiddenappsdetector.utils.ColorPickerDialog;
import com.privenex.taflib.helpers.FeatureHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.ruic.pref.ColorPreferenceCompat;

import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends PreferenceFragmentCompat
                implements
        Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener,
        ColorPickerDialog.OnColorSelectedListener
{

    public static String TAG = "SettingsFragment";

    /**
     * Colour swatch for the widget background; its colour is set in onPrefChanged and in
     * onColorSelected.
     */
    ColorPreferenceCompat mWidgetBgPref;

    /**
     * Keys whose summaries onPrefChanged rebuilds through App.settings().updatePreferenceSummary;
     * only membership is checked.
     */
    private CopyOnWriteArrayList<String> mAutoSummaryPrefs;

    private SharedPreferences mSharedPrefs;
    private Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();


        // This is the same file name the PreferenceManager is pointed at below, so this listener
        // sees the writes made by the preference widgets.
        mSharedPrefs = mContext.getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        // Runs before addPreferencesFromResource, so anything it writes into mSharedPrefs is
        // already there when the preferences read their stored values.
        SettingsHelper.i().exportPrefs(mSharedPrefs);

        // Must come before addPreferencesFromResource; otherwise the preferences bind to the
        // default shared-preferences file.
        getPreferenceManager().setSharedPreferencesName(SettingsHelper.SHARED_PREFERENCES_NAME);
        addPreferencesFromResource(R.xml.settings);

        // findPreference returns null if settings.xml lacks this key, and the next line would then
        // throw.
        mWidgetBgPref = findPreference(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR);
        mWidgetBgPref.setOnPreferenceClickListener(this);




        mAutoSummaryPrefs = new CopyOnWriteArrayList<>();
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_LANGUAGE);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_THEME);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_WIDGET_TRANSPARENCY);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY);


        // On Android Go the widget options stay hidden unless the Go override setting is on.
        if(FeatureHelper.isAndroidGo(mContext) && ! SettingsHelper.i().getShowWidgetInGoEdition()){
            findPreference(SettingsHelper.KEY_PREF_WIDGET_CATEGORY).setVisible(false);
            findPreference(SettingsHelper.KEY_PREF_SHOW_CLOSE_BUTTON).setVisible(false);
            findPreference(SettingsHelper.KEY_PREF_SHOW_APP_INFO_PAGE).setVisible(false);
            findPreference(SettingsHelper.KEY_PREF_WIDGET_TRANSPARENCY).setVisible(false);
            findPreference(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR).setVisible(false);
            findPreference(SettingsHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY).setVisible(false);

        }else{
            mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_WIDGET_TRANSPARENCY);
            mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR);
            mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY);
        }

        // Fills in the initial summaries; onSharedPreferenceChanged only covers later edits.
        for(String pref:mAutoSummaryPrefs){
            onPrefChanged(pref);
        }

    }



    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Requires the host to be an AppCompatActivity with a support action bar; otherwise the
        // cast or the null bar throws.
        activity.getSupportActionBar().setTitle(getResources().getString(R.string.uiSettings_windowTitle));

    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so values written while the screen is
        // paused are not imported here.
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);



    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registration in onResume.
        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the background-colour key opens the picker, and it is shown under that key as its
        // tag so onColorSelected can match it.
        if(preference.getKey().equals(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR)){
            ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.setOnColorSelectedListener(this);
            // The picker starts from the stored colour.
            dialog.setDefaultColor(App.settings().getWidgetBackgroundColor());
            dialog.show(getFragmentManager(), SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR);
        }

        // Returning false leaves the preference's default click handling in place.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogHelper.log("onSharedPreferenceChanged : " + key);

        // Imported first, so the restart and summary code below read the new value.
        App.settings().importPref(key, sharedPreferences);

        if (key.equals(SettingsHelper.KEY_PREF_LANGUAGE)){
            // A sticky post stays on the bus, so a subscriber that registers after the recreate
            // still receives it.
            EventBus.getDefault().postSticky(new RestartAppEvent());

            // Recreating rebuilds the screen so the new language takes effect.
            getActivity().recreate();
        }
        else if (key.equals(SettingsHelper.KEY_PREF_THEME)){
            EventBus.getDefault().postSticky(new RestartAppEvent());

            getActivity().recreate();
        }

        // Runs even after a recreate was requested, refreshing the summary on the current
        // fragment.
        onPrefChanged(key);
    }

    @Override
    public void onColorSelected(String tag, int color) {
        // Ignores results from pickers shown under other tags.
        if(tag.equals(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR)){
            App.settings().setWidgetBackgroundColor(color);
            // Updates the swatch at once from the chosen colour.
            mWidgetBgPref.setColor(color);
        }
    }



    @SuppressLint("StringFormatInvalid")
    public void onPrefChanged(String key) {
        LogHelper.log("onPrefChanged : " + key);
        Preference pref = findPreference(key);
        // The summary text is rebuilt only for keys in mAutoSummaryPrefs.
        if(mAutoSummaryPrefs.contains(key)){
            App.settings().updatePreferenceSummary(mContext, pref, key);
        }


        // These branches run after the generic summary, so for the transparency keys their text
        // replaces whatever updatePreferenceSummary set.
        if(key.equals(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR)){
            mWidgetBgPref.setColor(App.settings().getWidgetBackgroundColor());
        }

        else if(key.equals(SettingsHelper.KEY_PREF_WIDGET_TRANSPARENCY)){
            // The int is cast to float before concatenation, so a stored 60 shows as "60.0/100".
            findPreference(key).setSummary((float) App.settings().getWidgetTransparency() + "/100");
        }else if(key.equals(SettingsHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY)){
            findPreference(key).setSummary((float) App.settings().getPinnedWidgetTransparency() + "/100");
        }
    }
}
