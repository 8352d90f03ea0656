/*
 * Text codes for the light and dark themes, light being the default.
 */
package com.privenex.hiddenappsdetector.prefs;

public interface ThemeValues {
    String LIGHT = "light";
    String DARK = "dark";
}
