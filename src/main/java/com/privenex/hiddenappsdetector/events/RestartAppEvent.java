package com.privenex.hiddenappsdetector.events;

/** Posted sticky when a setting needs the activities re-created (language, theme, consent). */
public class RestartAppEvent {
}
