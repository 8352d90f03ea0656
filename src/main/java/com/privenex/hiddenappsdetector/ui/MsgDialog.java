/*
 * Static helpers for message and yes/no dialogs built on an activity with the theme from its
 * customDialog attribute. The alert variants map an AlertType to a title and an icon, then post
 * the dialog's construction to the main looper, so they can be called from any thread.
 * createDialog supplies the shared builder setup, and alert then replaces its positive button with
 * one that runs an optional callback. confirm builds its own two-button dialog and runs its
 * callback only on yes.
 */
package com.privenex.hiddenappsdetector.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.privenex.hiddenappsdetector.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class MsgDialog {

    public static void alertAppMsg(final Activity activity, final String msg) {
        alert(AlertType.APP, activity, msg);
    }

    public static void alertError(final Activity activity, final String msg) {
        alert(AlertType.ERROR, activity, msg);
    }

    /**
     * The caption replaces the default OK text, and the callback runs when that button is pressed.
     */
    public static void alertError(final Activity activity, final String msg, final String btnCaption, final Runnable btnCallback) {
        alert(AlertType.ERROR, activity, msg, btnCaption, btnCallback);
    }

    public static void alertImportant(final Activity activity, final String msg) {
        alert(AlertType.IMPORTANT, activity, msg);
    }

    public static void alert(AlertType type, final Activity activity, final String msg) {
        alert(type, activity, msg, null, null);
    }

    /**
     * The try covers only the title lookup and the posting. The builder runs later on the main
     * thread, so an exception thrown there is not caught here.
     */
    public static void alert(AlertType type, final Activity activity, final String msg, final String btnCaption, final Runnable btnCallback) {
        try {
            String title = activity.getResources().getString(R.string.app_name);
            // INFO, WARNING and SUCCESS match no branch below, so they keep the app name as title
            // and -1 as icon id.
            int iconId = -1;
            if (type == AlertType.ERROR) {
                title = activity.getResources().getString(R.string.msg_error_title);
                iconId = R.drawable.ic_alert_error_small;
            } else if (type == AlertType.APP) {
                title = activity.getResources().getString(R.string.app_name);
                iconId = R.mipmap.ic_launcher;
            }
            // A separate if rather than else-if, but the types are exclusive, so it gives the same
            // result as chaining the branches.
            if (type == AlertType.IMPORTANT) {
                title = activity.getResources().getString(R.string.app_name);
                iconId = R.drawable.ic_alert_info_small;
            }
            final String finalTitle = title;
            final int finalIconId = iconId;

            // Posting to the main looper lets background threads call this. The dialog appears
            // only once the main thread runs the task, after this method has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = createDialog(activity, finalTitle, msg, finalIconId);

                    // This replaces the positive button that createDialog set, both its text and
                    // its null listener. A null caption falls back to the platform OK string.
                    builder.setPositiveButton((btnCaption == null) ? activity.getString(android.R.string.ok) : btnCaption, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (btnCallback != null)
                                btnCallback.run();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * No only closes the dialog; yes runs okCallback if it is non-null. Like alert, the work is
     * posted, so the try covers only the posting.
     */
    public static void confirm(final Activity activity, final String msg, final Runnable okCallback) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    String title = activity.getResources().getString(R.string.msg_confirm_title);

                    // Same theme lookup as createDialog, repeated here because this dialog is
                    // built without that helper.
                    int themeId = ThemeHelper.getResourceId(activity, R.attr.customDialog);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeId);
                    builder.setIcon(R.mipmap.ic_launcher);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setNegativeButton(R.string.no, null);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (okCallback != null) okCallback.run();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Returns a builder that is not yet shown, with title, message, icon and an OK button that
     * only closes the dialog; callers can replace any of these before create().
     */
    public static AlertDialog.Builder createDialog(Activity activity, String title, String msg, int icon) {
        int themeId = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, themeId);
        builder.setIcon(icon);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.tafDialog_ok, null);

        return builder;
    }

    /**
     * Only APP, ERROR and IMPORTANT change the title or icon in alert; the other values fall
     * through to the defaults.
     */
    enum AlertType {
        APP, INFO, WARNING, ERROR, SUCCESS, IMPORTANT,
    }
}
