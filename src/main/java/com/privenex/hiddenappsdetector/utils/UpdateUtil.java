/*
 * Runs upgrade work between two versions: it calls setActivated(false) on ServerFlags and logs any
 * exception instead of rethrowing it.
 */
package com.privenex.hiddenappsdetector.utils;

import com.privenex.hiddenappsdetector.logic.ServerFlags;
import com.privenex.taflib.helpers.LogHelper;

public class UpdateUtil {

    public static void runUpdates( int oldVersion, int newVersion) {
        try {

            ServerFlags.i().setActivated(false);


        }
        catch (Exception e){
            LogHelper.logx(e);
        }
    }
}
