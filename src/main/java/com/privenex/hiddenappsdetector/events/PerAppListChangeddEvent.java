package com.privenex.hiddenappsdetector.events;

/** Posted sticky when the activity log has a new entry. */
public class PerAppListChangeddEvent {
}
