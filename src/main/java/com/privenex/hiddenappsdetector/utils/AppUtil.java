/*
 * Hands out increasing int ids starting at 1, serialized by the class lock.
 */
package com.privenex.hiddenappsdetector.utils;

public class AppUtil {
    static int sIntId =0;

    public synchronized  static int nextInt() {

        sIntId++;
        return sIntId;

    }
}
