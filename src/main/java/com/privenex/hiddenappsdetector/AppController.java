/*
 * Gives callers the app's Upgrader and a way to hand off Runnable tasks.
 */
package com.privenex.hiddenappsdetector;

import com.privenex.hiddenappsdetector.pro.Upgrader;

public interface  AppController {
    Upgrader upgrader();

    void postTask(Runnable task);


}
