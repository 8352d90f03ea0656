/*
 * Reads the MIUI version name system property by reflection on the hidden SystemProperties class.
 * Any reflection failure, or a null or empty value, gives false.
 */
package com.privenex.taflib.helpers;

import android.text.TextUtils;

public class XiaomiHelper {

    /** True on MIUI, which sets the system property ro.miui.ui.version.name. */
    public static boolean isMiUi() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String version = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(version);
        } catch (Exception e) {
            return false;
        }
    }
}
