/*
 * Estimates how light the system status bar item background is by drawing that drawable into a
 * bitmap and averaging each pixel's HSL lightness, (max + min) / 2 of its RGB parts, into a value
 * from 0 to 255. useDarkThemeNotification turns that value into a yes/no choice and falls back to
 * false on any error.
 */
package com.privenex.hiddenappsdetector.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.privenex.taflib.helpers.LogHelper;

public class NotifyUtil {
    public static String TAG = "NotifyUtil";


public static int getStatusBarBackgroundLightValue(Context context) {
    Drawable sbb = context.getResources().getDrawable(android.R.drawable.status_bar_item_background);

    // Drawables without an intrinsic size report -1, so the bitmap is made at least 1x1.
    int height = Math.max(1, sbb.getIntrinsicHeight());
    int width = Math.max(1, sbb.getIntrinsicWidth());

    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    sbb.setBounds(0, 0, width, height);
    sbb.draw(c);

    long lightSum = 0;
    for (int x = 0; x < width; x ++)
        for (int y = 0; y < height; y++) {
            int color = b.getPixel(x, y);
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int bb = (color) & 0xff;

            // Alpha is ignored. Example: r=200, g=100, b=50 gives (50 + 200) / 2 = 125. The long
            // sum cannot overflow at any realistic bitmap size.
            lightSum += (Math.min(r,Math.min(g, bb)) + Math.max(r,Math.max(g, bb)) )/2;
        }

    // Pixels are already read, so the bitmap memory is freed right away.
    b.recycle();

    // The average of values from 0 to 255 already stays in that range; the clamp guards the cast.
    int lightness = (int)(lightSum / (width * height));
    lightness = Math.min(255, Math.max(lightness, 0));

    return lightness;
}

    public static boolean useDarkThemeNotification(Context context){
        try {
            int lightval = getStatusBarBackgroundLightValue(context);
            // Strictly above 125 counts as light: 126 gives true, 125 gives false.
            if (lightval>125) {
                return true;
            }
            else {
                return false;
            }
        }catch (Exception e){
         LogHelper.logx(e);
        }
        return false;
    }

}
