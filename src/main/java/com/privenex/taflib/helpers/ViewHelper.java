/*
 * Small view utilities: a one-shot layout callback, on-screen bounds, resizing, backgrounds and
 * alpha.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

public class ViewHelper {

    /** Runs the task once, on the view's next layout. */
    public static void addOnGlobalLayoutTask(final View view, final Runnable task) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed before the task runs, so it runs once even if the task
                // triggers another layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                task.run();
            }
        });
    }

    public static Rect getBoundsOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // A view at (10, 20) on screen, 100 x 50 in size, gives the rect (10, 20, 110, 70).
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static void resizeView(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has no layout params yet gets new plain ones of the given size.
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            return;
        }
        params.width = width;
        params.height = height;
        // Setting the params again is what makes the view re-layout at its new size.
        view.setLayoutParams(params);
    }

    public static void resizeViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackground(Context context, View view, int resId) {
        // A resource id of 0 removes the background.
        view.setBackground(resId == 0 ? null : ContextCompat.getDrawable(context, resId));
    }

    public static void setViewAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
