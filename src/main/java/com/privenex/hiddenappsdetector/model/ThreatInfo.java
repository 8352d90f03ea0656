/*
 * Records the scan result for one package. The hidden flag alone decides the outcome, and both
 * constructors stamp scanTime with the current wall-clock time.
 */
package com.privenex.hiddenappsdetector.model;

public class ThreatInfo {
    public static String TAG = ThreatInfo.class.getSimpleName();

    public static int STATE_SAFE = 0;
    public static int STATE_DANGER = 2;

    public boolean hidden;
    public String packageName;
    public long scanTime;
    public int state;

    public ThreatInfo() {
        packageName = "";
        hidden = false;
        scanTime = 0;
        state = STATE_SAFE;
        scanTime = System.currentTimeMillis();
    }
    public ThreatInfo(String packName, boolean isHidden) {
        scanTime = 0;
        state = STATE_SAFE;

        packageName = packName;
        hidden = isHidden;
        scanTime = System.currentTimeMillis();
    }


    /**
     * Derived from hidden rather than the state field: true gives STATE_DANGER (2), false gives
     * STATE_SAFE (0).
     */
    public int getState() {
        if (hidden) return  STATE_DANGER;

        return  STATE_SAFE;
    }

    public boolean isSafe() {
        return !hidden;
    }
}
