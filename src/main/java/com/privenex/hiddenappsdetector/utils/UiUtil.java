/*
 * Static helpers that color views, drawables and the window chrome, and set activity themes from
 * the stored theme setting. The theme methods compare App.settings().getTheme() with
 * ThemeValues.DARK and ThemeValues.LIGHT and pick a matching style; any other value leaves the
 * current theme as it is. The applyTheme and applyCurrentTheme overloads all end in
 * applyDefaultTheme, which colors the status bar, the action bar and the given toolbar views;
 * applyOkTheme does the same with the "ok" colors. The drawable helpers wrap a drawable with
 * DrawableCompat and set a tint; each overload taking a resource id loads the drawable first and
 * then delegates.
 */
package com.privenex.hiddenappsdetector.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.prefs.ThemeValues;
import com.privenex.taflib.helpers.ThemeHelper;

import java.util.List;

public class UiUtil {

    /**
     * Resolves state_default with a null theme, so the color comes from resources and not from
     * theme attributes; a view that is neither a TextView nor a Button is left unchanged.
     */
    public static void tintText(Context context, View view){
        int textColor = ResourcesCompat.getColor(context.getResources(),
                R.color.state_default, null);



        if (view instanceof TextView) {
            ((TextView)view).setTextColor(textColor);
        } else if (view instanceof Button ) {
            ((Button)view).setTextColor(textColor);
        }
    }

    /**
     * An ImageView gets an image tint, so its icon is colored and its background is not; every
     * other view gets a background tint of the same color.
     */
    public static void tintBackground(Context context, View view){
        int tintColor = ResourcesCompat.getColor(context.getResources(),
                R.color.state_default, null);



        if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(tintColor));
        } else {
            view.setBackgroundTintList(ColorStateList.valueOf(tintColor));
        }

    }

    /**
     * Android applies a theme only to views created after setTheme, so this is meant to run before
     * the activity inflates its layout.
     */
    public static void applyTheme(Activity activity)  {

        String theme = App.settings().getTheme();

        if( theme.equals(ThemeValues.DARK) )
            activity.setTheme(R.style.AppTheme_Dark);
        else if( theme.equals(ThemeValues.LIGHT) )
            activity.setTheme(R.style.AppTheme_Light);


    }


    /**
     * Makes the same DARK/LIGHT choice as applyTheme, but picks the _Settings variant of each
     * style.
     */
    public static void applySettingsTheme(Activity activity) {

        String theme = App.settings().getTheme();
        if( theme.equals(ThemeValues.DARK) ) {
            activity.setTheme(R.style.AppTheme_Dark_Settings);
        } else if( theme.equals(ThemeValues.LIGHT) ) {
            activity.setTheme(R.style.AppTheme_Light_Settings);
        }




    }
    /**
     * Same choice as the Activity overload, applied to any Context.
     */
    public static void applySettingsTheme(Context context) {
        String theme = App.settings().getTheme();
        if( theme.equals(ThemeValues.DARK) ) {
            context.setTheme(R.style.AppTheme_Dark_Settings);
        } else if( theme.equals(ThemeValues.LIGHT) ) {
            context.setTheme(R.style.AppTheme_Light_Settings);
        }




    }

    /**
     * Same choice as applyTheme(Activity), but from the given string instead of the stored
     * setting.
     */
    public static void applyTheme(Activity activity, String theme)  {

        if( theme.equals(ThemeValues.DARK) )
            activity.setTheme(R.style.AppTheme_Dark);
        else if( theme.equals(ThemeValues.LIGHT) )
            activity.setTheme(R.style.AppTheme_Light);



    }

    /**
     * Delegates to applyCurrentTheme, so the activity ends up with the default state colors.
     */
    public static void applyTheme(AppCompatActivity activity, int themeId)
    {
        applyCurrentTheme(activity);
    }
    /**
     * Forwards the toolbar views, so they are tinted as well as the status bar and action bar.
     */
    public static void applyTheme(AppCompatActivity activity, int themeId,
                                  boolean hasAppBar,
                                  View statusBar,
                                  List<View> toolbarsView)
    {

        applyCurrentTheme(activity, hasAppBar, statusBar, toolbarsView);
    }


    public static void applyCurrentTheme(AppCompatActivity activity) {
        applyCurrentTheme(activity, false, null, null);
    }
    /**
     * Every path through this method reaches applyDefaultTheme.
     */
    public static void applyCurrentTheme(AppCompatActivity activity, boolean hasAppBar, View statusBar, List<View> colorViews)
    {
        applyDefaultTheme(activity, hasAppBar, statusBar, colorViews);

    }


    /**
     * Passes no toolbar views, so only the status bar and action bar change color.
     */
    public static void applyDefaultTheme(AppCompatActivity activity)  {
        applyDefaultTheme(activity, false, null, null);
    }
    public static void applyDefaultTheme(AppCompatActivity activity,
                                         boolean hasAppBar,
                                         View statusBar,
                                         List<View> toolbarsView)  {

        // Needs an activity with a support action bar, because getSupportActionBar() returns null
        // when there is none and the next line dereferences it.
        activity.getWindow().setStatusBarColor(ResourcesCompat.getColor(activity.getResources(), R.color.state_default_dark, null) );
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ResourcesCompat.getColor(activity.getResources(), R.color.state_default_start, null) ));

        // A null list skips the tinting, so callers with no toolbar views can pass null.
        if (toolbarsView != null ) {

            int tintColor = ResourcesCompat.getColor(activity.getResources(),
                    R.color.state_default, null);

            for ( View view : toolbarsView ) {
                // An ImageView gets both an image tint and a background tint; any other view gets
                // only the background tint.
                if( view instanceof  ImageView) {
                    ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(tintColor));
                }

                view.setBackgroundTintList(ColorStateList.valueOf(tintColor));
            }


        }
    }


    /**
     * Mirrors applyDefaultTheme step for step, using state_ok_dark, state_ok_start and state_ok in
     * place of the default colors.
     */
    public static void applyOkTheme(AppCompatActivity activity,
                                    boolean hasAppBar,
                                    View statusBar,
                                    List<View> toolbarsView)  {


        activity.getWindow().setStatusBarColor( ResourcesCompat.getColor(activity.getResources(), R.color.state_ok_dark, null) );
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ResourcesCompat.getColor(activity.getResources(), R.color.state_ok_start, null) ));

        if (toolbarsView != null ) {

            int tintColor = ResourcesCompat.getColor(activity.getResources(),
                    R.color.state_ok, null);

            for ( View view : toolbarsView ) {
                if( view instanceof  ImageView) {
                    ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(tintColor));
                }

                view.setBackgroundTintList(ColorStateList.valueOf(tintColor));
            }

        }
    }

    /**
     * Returns the same state_default color that tintText and tintBackground apply.
     */
    public static int getTintColor(Context context) {
        int tintColor = ResourcesCompat.getColor(context.getResources(),
                R.color.state_default, null);
        return tintColor;
    }
    /**
     * Reads the myIconTint attribute from the context's theme, so the color follows the active
     * theme rather than a fixed resource.
     */
    public static Drawable tintIcon(Context context, Drawable drawable) {

        int tintColor = ThemeHelper.getColor(context, R.attr.myIconTint);
       return tintIcon(drawable, tintColor);
    }

    /**
     * Maps a fraction in 0..1 to the 0..255 alpha range and truncates; for example, 0.5 gives
     * 127.5, which becomes 127.
     */
    public static Drawable setAlpha(Drawable drawable, float alpha ) {
        drawable.setAlpha((int) (255 * alpha));
        return drawable;
    }

    /**
     * Loads the drawable and tints it with the settingIconTint theme attribute.
     */
    public static Drawable tintSettingIcon(Context context, int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        return tintSettingIcon(context, drawable);
    }

    public static Drawable tintSettingIcon(Context context, Drawable drawable) {

        int tintColor = ThemeHelper.getColor(context, R.attr.settingIconTint);
        return tintIcon(drawable, tintColor);
    }

    /**
     * Loads the drawable, then tints it with myIconTint through tintIcon(Context, Drawable).
     */
    public static Drawable tintIcon(Context context, int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        return tintIcon(context, drawable);
    }

    public static Drawable tintIcon(Context context, int drawableId, int color) {

        Drawable drawable = DrawableCompat.wrap(
                ContextCompat.getDrawable(context, drawableId));

        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        DrawableCompat.setTint(
                drawable.mutate(),
                color);

        return drawable;

    }

    /**
     * Uses the disabledBtnIconBackground theme attribute as the tint color.
     */
    public static Drawable tintDisabledIcon(Context context, int drawableId) {
        int tintColor = ThemeHelper.getColor(context, R.attr.disabledBtnIconBackground);
        return tintIcon(context, drawableId, tintColor);
    }

    public static Drawable tintDisabledIcon(Activity activity, Drawable drawable) {


        int tintColor = ThemeHelper.getColor(activity, R.attr.disabledBtnIconBackground);

        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapDrawable, tintColor);
        return wrapDrawable;
    }
    /**
     * Callers must use the returned wrapper, because the tint is set on it and not necessarily on
     * the drawable passed in.
     */
    public static Drawable tintIcon(Drawable drawable, int color) {

        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapDrawable, color);
        return wrapDrawable;
    }

    /**
     * Uses a fixed white tint whatever the theme.
     */
    public static Drawable tintIconWhite(Context context, Drawable drawable) {


        Drawable compatDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(compatDrawable, Color.WHITE);
        return compatDrawable;
    }

    public static Drawable tintIconWhite(Context context, int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        return tintIconWhite(context, drawable);
    }

    /**
     * Sends the standard ACTION_CLOSE_SYSTEM_DIALOGS broadcast to collapse system dialogs such as
     * the notification shade.
     */
    public static void closeNotificationBar(Context context){
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Always wraps the context in AppTheme_Light, whatever the stored theme setting is.
     */
    public static ContextThemeWrapper getAppThemedContext(Context context) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AppTheme_Light);
        return ctw;
    }

    /**
     * Because the wrapper is always the light theme, the dialog style comes from AppTheme_Light
     * whichever theme the user chose.
     */
    public static int getDialogTheme(Context context) {
        // resolve the custom dialog attribute against the app theme
        return ThemeHelper.getResourceId(getAppThemedContext(context), R.attr.customDialog);
    }

}
