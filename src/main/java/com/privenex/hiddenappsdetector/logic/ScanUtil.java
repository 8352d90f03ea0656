/*
 * Holds only a logging tag taken from the class's simple name.
 */
package com.privenex.hiddenappsdetector.logic;

public class ScanUtil {
    public static String TAG = ScanUtil.class.getSimpleName();
  
}
