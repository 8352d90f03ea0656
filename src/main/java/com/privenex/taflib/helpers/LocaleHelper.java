/*
 * Reads the device's primary locale and switches an app Context to a chosen locale. A language
 * string is turned into a Locale. That locale is then written into the Context's Resources
 * configuration, the process-wide default LocaleList and a new configuration-bound Context, which
 * callers should use for later resource lookups. Two private variants do the same work in narrower
 * ways: one only builds a new Context, the other changes the existing Resources and returns the
 * same Context.
 */
package com.privenex.taflib.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.os.ConfigurationCompat;

import com.privenex.taflib.Gtaf;

import java.util.Locale;

public class LocaleHelper {

    public static String TAG = "LocaleHelper";

    /**
     * Returns the primary system locale's language code, falling back to "en" so that an empty
     * code is never returned.
     */
    public static String getLanguage(){
        String lang = getLocale().getLanguage();
        if(lang.isEmpty())
            lang = "en";
        return lang;
    }

    public static Locale getLocale(){
        // Uses Resources.getSystem(), so the result follows the device setting, not a locale
        // applied to an app Context through setLocale.
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }

    public static Context setLocale(Context context,String lang) {
        Locale locale;
        // For a tag such as "pt_BR" only "pt" is kept, and the country part is discarded.
        if(lang.contains("_")) {
            String[] lang_country = lang.split("_");
            locale = new Locale(lang_country[0]);
        } else{
            locale = new Locale(lang);
        }
        return setLocale(context,locale);
    }

    public static Context setLocale(Context context,Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the configuration object held by these Resources; the returned Context is the
        // one built from it.
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        LocaleList localeList = new LocaleList(locale);
        // Replaces the default LocaleList for the whole process, not just this Context.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        resources.updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }


    /**
     * Unlike setLocale, this does not call updateConfiguration or set the layout direction; it
     * only returns a new Context built from the changed configuration.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String lang) {
        Locale locale;
        if(lang.contains("_")) {
            String[] lang_country = lang.split("_");
            locale = new Locale(lang_country[0]);
        } else{
            locale = new Locale(lang);
        }
        Configuration configuration = context.getResources().getConfiguration();
        configuration.locale = locale;
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Keeps the country, so "en_US" becomes language en and country US; it sets the JVM default
     * Locale and returns the same Context.
     */
    private static Context updateResourcesLegacy(Context context, String lang) {
        Locale locale;
        if(lang.contains("_")) {
            String[] lang_country = lang.split("_");
            locale = new Locale(lang_country[0], lang_country[1]);
        } else{
            locale = new Locale(lang);
        }

        if(Gtaf.isDebug()) LogHelper.log(TAG, "updateResourcesLegacy "+locale.getLanguage());
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }



}
