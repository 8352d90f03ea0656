/*
 * Holds fallback setting constants: widget transparencies, theme and sort names, widget position
 * and widget background colour.
 */
package com.privenex.hiddenappsdetector.prefs;

import android.graphics.Color;
import android.graphics.Point;

public interface DefaultPrefs {
    int WIDGET_TRANSPARENCY = 0;
    int PINNED_WIDGET_TRANSPARENCY = 60;
    String THEME = "light";
    String SORT_TYPE = "dateDesc";
    Point WIDGET_POS = new Point(0, 0);
    int WIDGET_BACKGROUND_COLOR = Color.parseColor("#1091F0");

}
