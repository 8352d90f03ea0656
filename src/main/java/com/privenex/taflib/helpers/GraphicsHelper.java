/*
 * Bitmap and colour helpers for icons: tinting a drawable, drawing it into a bitmap with a blurred
 * coloured halo, and replacing a colour's alpha.
 */
package com.privenex.taflib.helpers;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class GraphicsHelper {

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Bitmap addGlow(Drawable drawable, int color, int size) {
        return addGlow(drawable, color, size, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /** Draws the drawable at width x height with a glow of the given colour and size around it. */
    public static Bitmap addGlow(Drawable drawable, int color, int size, int width, int height) {
        // Clamped to at least 1 because createBitmap rejects zero and negative sizes, and
        // getIntrinsicWidth returns -1 for drawables without a size.
        width = Math.max(1, width);
        height = Math.max(1, height);
        Bitmap src = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(src));

        // The output grows by size on each side to make room for the halo: a 48 x 48 drawable with
        // size 8 gives a 64 x 64 bitmap.
        Bitmap out = Bitmap.createBitmap(width + 2 * size, height + 2 * size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (size > 0) {
            Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
            glow.setColor(color);
            glow.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
            // The blurred alpha mask is drawn in the glow colour first, then the original is drawn
            // over it at the same offset; with size 0 there is no glow and no padding.
            canvas.drawBitmap(src.extractAlpha(), size, size, glow);
        }
        canvas.drawBitmap(src, size, size, null);
        // The intermediate bitmap is recycled here; the returned bitmap belongs to the caller.
        src.recycle();
        return out;
    }

    /** The colour with its alpha set to alpha (0..1). */
    public static int setColorAlpha(int color, float alpha) {
        // alpha is scaled to 0..255 and rounded: 0.5 gives 128.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
