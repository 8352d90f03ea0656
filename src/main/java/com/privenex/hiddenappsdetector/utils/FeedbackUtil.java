/*
 * Gives a short 25 ms vibration as touch feedback, and logs any error from the vibrator service
 * instead of throwing it.
 */
package com.privenex.hiddenappsdetector.utils;

import android.content.Context;
import android.os.Vibrator;

import com.privenex.taflib.helpers.LogHelper;

public class FeedbackUtil {
    public static void vibrate(Context context){
        try {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(25);
        }catch (Exception e){
            LogHelper.logx(e);
        }

    }
}
