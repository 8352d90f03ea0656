/*
 * Gathers default values for scroll speeds and feel, widget transparency, direction, server
 * autostart and widget shaking as interface constants, which are implicitly public, static and
 * final.
 */
package com.privenex.hiddenappsdetector.constants;

public interface DefaultPrefs
{

    int  SCROLL_DECELERATION              = 70;
    int  SCROLL_ACCELERATION             = 27;
    boolean SCROLL_ACCELERATION_BY_VOLUME_BUTTONS = false;
    int  HORIZONTAL_SCROLLING_SPEED = 40;
    int  VERTICAL_SCROLLING_SPEED = 75;
    int  WIDGET_TRANSPARENCY = 90;
    
    boolean INVERT_DIRECTION = false;
    boolean AUTOSTART_SERVER_ON_APP_OPENING = false;
    boolean ONE_SHAKE_WIDGET = false;




}
