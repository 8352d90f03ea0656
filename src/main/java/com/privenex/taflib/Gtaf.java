/*
 * Static holder for the application context and the debug and beta flags, plus screen-size getters
 * that read a single dimension from DisplayHelper. init keeps a weak reference to the application
 * context and reads the manifest debuggable flag. getContext returns null before init or once the
 * context has been collected.
 */
package com.privenex.taflib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.managers.OrientationManager;
import com.privenex.taflib.types.Size;

import java.lang.ref.WeakReference;

public class Gtaf {

    private static String TAG = Gtaf.class.getSimpleName();
    private static boolean sIsBeta;
    private static boolean sForceDebug;

    private static WeakReference<Context> sContextPtr;
    private static boolean sIsDebug;

    public static void forceDebug(boolean enabled){
        sForceDebug = enabled;
    }

    /**
     * Smaller raw side, for example 1080x2340 gives 1080.
     */
    public static int getScreenDiameter(Context context){
        Size size = DisplayHelper.getScreenRawSize(context);
        return Math.min(size.width, size.height);
    }

    public static int getScreenHeight(Context context){
        Size size = DisplayHelper.getScreenSize(context);
        return size.height;
    }

    public static int getScreenNativeHeight(Context context){
        Size size = DisplayHelper.getScreenNativeSize(context);
        return size.height;
    }

    public static int getScreenNativeWidth(Context context){
        Size size = DisplayHelper.getScreenNativeSize(context);
        return size.width;
    }

    public static int getScreenRawHeight(Context context){
        Size size = DisplayHelper.getScreenRawSize(context);
        return size.height;
    }

    public static int getScreenRawWidth(Context context){
        Size size = DisplayHelper.getScreenRawSize(context);
        return size.width;
    }

    public static int getScreenWidth(Context context){
        Size size = DisplayHelper.getScreenSize(context);
        return size.width;
    }

    public static void init(Context context){
        // A null context is ignored, and the earlier state is kept.
        if (context !=  null){
            // Holding the application context keeps the reference from pinning an Activity.
            sContextPtr  = new WeakReference<>(context.getApplicationContext());

            ApplicationInfo info = context.getApplicationInfo();
            // FLAG_DEBUGGABLE bit test, for example flags with that bit set give true.
            sIsDebug = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
    }

    public static Context getContext(){
        if(sContextPtr == null){
            return null;
        }
        return sContextPtr.get();
    }


    public static boolean isBeta() {
        // isDebug is already true whenever sIsBeta is set, so the result equals sIsBeta.
        return isDebug() && sIsBeta;
    }

    public static boolean isDebug() {
        // True if debug is forced, the app is debuggable, or beta is set.
        return sForceDebug || sIsDebug ||  sIsBeta;
    }

    public static void setBeta(boolean beta) {
        sIsBeta = beta;
    }
    public static OrientationManager getOrientationManager(){
        return OrientationManager.i();
    }
}
