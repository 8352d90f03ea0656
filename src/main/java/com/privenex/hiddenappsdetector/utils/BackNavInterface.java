/*
 * Contract for an object that is asked, through allowBackPress, whether Back navigation may go
 * ahead.
 */
package com.privenex.hiddenappsdetector.utils;

public interface BackNavInterface {
   boolean allowBackPress();
}
