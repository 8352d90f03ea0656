/*
 * Shows a preference's colour as a circular icon swatch drawn in code.
 */
package com.privenex.taflib.ruic.pref;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.privenex.taflib.helpers.DisplayHelper;

/** A preference that shows its colour as a round swatch in the icon place. */
public class ColorPreferenceCompat extends Preference {

    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call builds a new 32dp oval filled with the colour and ringed by a 1dp grey stroke, and
     * sets it as the icon. Call it again whenever the colour changes; the old swatch is simply
     * replaced.
     */
    public void setColor(int color) {
        int size = DisplayHelper.dpToPx(getContext(), 32);
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(color);
        swatch.setStroke(DisplayHelper.dpToPx(getContext(), 1), 0xFF9E9E9E);
        swatch.setSize(size, size);
        setIcon(swatch);
    }
}
