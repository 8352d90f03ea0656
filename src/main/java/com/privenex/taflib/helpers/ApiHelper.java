/*
 * Answers platform-version questions by comparing Build.VERSION.SDK_INT with version codes, so
 * callers can branch on features without using raw API numbers. Every method reads the running
 * device's level on each call and keeps no state. Several methods give the same answer under
 * different names.
 */
package com.privenex.taflib.helpers;

import android.os.Build;

public class ApiHelper {
    /**
     * This is the exact complement of isFromAndroid7 and isFrom24, because all three use N as the
     * boundary.
     */
    public static boolean isBeforeAndroid7() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    public static boolean isFromAndroid6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isFromAndroid7() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isFromAndroid8() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
    public static boolean isFromAndroid9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isFromAndroid10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isFromAndroid11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isFromAndroid12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Compares against the literal 36, and isBeforeAndroid16 uses the same bound, so the two are
     * exact complements.
     */
    public static boolean isFromAndroid16() {
        return Build.VERSION.SDK_INT >= 36;
    }

    /**
     * VANILLA_ICE_CREAM is level 35, one below the literal used by isFromAndroid16.
     */
    public static boolean isFromAndroid15() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    }


    public static boolean isFromAndroid14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }


    public static boolean isFromAndroid13() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Always returns true, which makes appsWatcherMayNeedAccessibility false on every version.
     */
    public static boolean appsWatcherNeedsAccessibility() {
        return true;
    }

    public static boolean appsWatcherMayNeedAccessibility() {
        // Worked example on API 30: !isBeforeAndroid10 is true but !appsWatcherNeedsAccessibility
        // is false, so the result is false.
        return !isBeforeAndroid10() && !appsWatcherNeedsAccessibility();
    }

    public static boolean isBeforeAndroid10() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    public static boolean isBeforeAndroid11() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    public static boolean isBeforeAndroid14() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    public static boolean isBeforeAndroid16() {
        return Build.VERSION.SDK_INT < 36;
    }

    /**
     * True only at level S_V2 (32), while isFrom32 also covers every later level.
     */
    public static boolean isAndroid12L() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2;
    }

    public static boolean isFrom32() {
        return Build.VERSION.SDK_INT >=  Build.VERSION_CODES.S_V2;
    }

    public static boolean isFrom33() {
        return Build.VERSION.SDK_INT >=  Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isFrom34() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    /**
     * This is the complement of isAndroid10, since both test Q (29) with exact equality.
     */
    public static boolean isNotAndroid10() {
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.Q;
    }

    public static boolean isAndroid10() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q;
    }

    /**
     * This is the same test as isFromAndroid9, since P is API 28.
     */
    public static boolean isFromAndroid28() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isFromMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isFromLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isFromKitkat() {
        return  Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT;
    }

    public static boolean isFrom24() {
        return  Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N;
    }

    /**
     * The bound is inclusive, so P (28) itself counts. SDK <= 28 matches SDK < 29, making this
     * equal to isBeforeAndroid10.
     */
    public static boolean isAndroid9OrLower() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }

    /**
     * Reads PREVIEW_SDK_INT by reflection, where a value above 0 marks a preview build. A missing
     * field or blocked access leaves the result false.
     */
    private static boolean isMPreview() {
        try {
            if (Build.VERSION.class.getField("PREVIEW_SDK_INT").getInt(null) > 0) {
                return true;
            }
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalAccessException ignored) {
        }
        return false;
    }
}
