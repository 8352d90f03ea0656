/*
 * Seeds the ignored-app database with a fixed set of keyboard app package names, one
 * IgnoredAppDB.add call per package. The list is rebuilt on every call to loadInitialExcludedApps.
 */
package com.privenex.hiddenappsdetector.utils;

import android.content.Context;

import com.privenex.hiddenappsdetector.db.IgnoredAppDB;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataUtil {
    private static List<String> keyboardApps(){
        List<String> apps = new CopyOnWriteArrayList<String>();
        apps.add("com.syntellia.fleksy.keyboard");
        apps.add("com.google.android.inputmethod.latin");
        apps.add("com.cootek.smartinputv5");
        apps.add("com.touchtype.swiftkey");
        apps.add("com.nuance.swype.dtc");
        apps.add("com.jb.gokeyboard");
        apps.add("com.nuance.swype.trial");
        apps.add("com.nuance.swype");
        apps.add("com.touchtype.swiftkey.beta");
        apps.add("com.qisiemoji.inputmethod");
        apps.add("com.pinssible.fancykey");
        return apps;
    }

    public static void loadInitialExcludedApps(Context context){
        // Every name in the list goes to IgnoredAppDB, in the order it was added.
        for (String app : keyboardApps()) {
            IgnoredAppDB.add(app);
        }
    }
}
