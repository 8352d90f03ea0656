/*
 * Constants for the Pro product id, the app-count restriction and the licence key.
 */
package com.privenex.hiddenappsdetector.pro;

public final class ProConfig {
    public static final String SKU_PRO = "com.privenex.hiddenappsdetector.permanent.pro";

    /**
     * Not final, so it can be reassigned at runtime.
     */
    public static int RESTRICTION_MAX_APPS = 7;

    public static final String GOOGLE_PLAY_KEY ="YOUR_GOOGLE_PLAY_LICENSE_KEY";
};
