/*
 * Keeps one lazily created, process-wide instance, and i() is synchronized so concurrent first
 * calls create only one.
 */
package com.privenex.taflib.managers;

public class OrientationManager {

    private static OrientationManager sInstance;

    public static synchronized OrientationManager i() {
        if (sInstance == null)
            sInstance = new OrientationManager();
        return sInstance;
    }
}
