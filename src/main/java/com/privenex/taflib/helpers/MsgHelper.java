/*
 * Shows a message as a dialog on an activity or as a long toast.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class MsgHelper {

    /** Shows the message in a dialog; may be called from any thread. */
    public static void alert(final Activity activity, final String msg) {
        // Posting to the main looper lets callers on any thread show the dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A finishing activity can no longer show a dialog, so the message is dropped.
                if (activity.isFinishing())
                    return;
                new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public static void toastSlow(Context context, String msg) {
        // Unlike alert, this shows directly and must be called on the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
