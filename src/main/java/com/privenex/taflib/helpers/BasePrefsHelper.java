package com.privenex.taflib.helpers;

/** The preferences base under its other name: its PrefsListener is PrefBase's. */
public abstract class BasePrefsHelper extends PrefBase {
}
