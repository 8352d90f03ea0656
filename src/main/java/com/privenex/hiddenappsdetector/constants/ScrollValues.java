/*
 * Holds string constants for two scroll styles, smooth and recycling, and two speed modes,
 * constant and variable.
 */
package com.privenex.hiddenappsdetector.constants;

public interface ScrollValues {
    public static final String SMOOTH = "smooth";
    public static final String RECYCLING = "recycling";
    public static final String SPEED_CONSTANT = "speedConstant";
    public static final String SPEED_VARIABLE = "speedVariable";
}
