package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.privenex.taflib.types.Size;

public class DisplayHelper {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** Usable size of the screen, without the system decorations. */
    public static Size getScreenSize(Context context) {
        Point p = new Point();
        getDisplay(context).getSize(p);
        return new Size(p);
    }

    /** Real size of the screen in the current orientation. */
    public static Size getScreenRawSize(Context context) {
        Point p = new Point();
        getDisplay(context).getRealSize(p);
        return new Size(p);
    }

    /** Real size of the screen in its natural (portrait) orientation. */
    public static Size getScreenNativeSize(Context context) {
        Size size = getScreenRawSize(context);
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return landscape ? new Size(size.height, size.width) : size;
    }
}
