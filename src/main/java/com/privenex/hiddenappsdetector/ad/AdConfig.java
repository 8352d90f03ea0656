/*
 * Holds constant flags and placement ids; the ad manager picks one of the first two placements by
 * install age and passes DEBUG to enableTest.
 */
package com.privenex.hiddenappsdetector.ad;

public interface AdConfig {
    boolean SHOW_ADS_IN_PRO = false;

    boolean DEBUG_CONSENT = false;

    boolean DEBUG = false;
    String ADMOB_PLACEMENT_NATIVE = "ca-app-pub-0000000000000000/0000000000";
    String ADMOB_PLACEMENT_NATIVE_AFTER_MONTH = "ca-app-pub-0000000000000000/1111111111";
    String ADMOB_PLACEMENT_NATIVE_TEST = "ca-app-pub-3940256099942544/2247696110";

}
