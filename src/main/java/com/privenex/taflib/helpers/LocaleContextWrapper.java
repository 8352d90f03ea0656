package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.ContextWrapper;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /** The base context in the given language ("en", or "pt_BR" style). */
    public static Context wrap(Context base, String lang) {
        return new LocaleContextWrapper(LocaleHelper.setLocale(base, lang));
    }
}
