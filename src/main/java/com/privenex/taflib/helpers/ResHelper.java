/*
 * Reads strings from the context's resources; with args, they fill the format placeholders, so
 * "%1$s apps" with "3" gives "3 apps".
 */
package com.privenex.taflib.helpers;

import android.content.Context;

public class ResHelper {

    public static String getResString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static String getResString(Context context, int id, String... args) {
        return context.getResources().getString(id, (Object[]) args);
    }
}
