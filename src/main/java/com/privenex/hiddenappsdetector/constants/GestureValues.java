/*
 * Names the two gesture modes, automatic and manual, as string constants.
 */
package com.privenex.hiddenappsdetector.constants;

public interface GestureValues {
    public static final String AUTOMATIC_MODE = "automaticMode";
    public static final String MANUAL_MODE = "manualMode";
}
