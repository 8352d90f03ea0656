/*
 * STAND-IN for the wrapper of Google's user-consent service, which is not rebuilt here.
 * Consent is never required; the check completes through a callback posted to the main thread.
 */
package com.privenex.hiddenappsdetector.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UMPManager {

    public interface ConsentCallback {
        void onConsentCheckCompleted();
    }

    public static void checkForConsent(Activity activity, final ConsentCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onConsentCheckCompleted();
            }
        });
    }

    public static boolean isConsentRequiredOrObtained(Context context) {
        return false;
    }

    /** Nothing is stored, so there is nothing to clear. */
    public static void reset(Context context) {
    }
}
