/*
 * Shows a promotion dialog for the package in pkg, using the dialog_migrate_killapps layout, the
 * app name as title and OK and Cancel buttons. Taps on the icon, title or action view record
 * adClicked and pass pkg to MarketHelper.showProductPage. OK makes that call only if no tap has
 * happened, then runs the OK callback. Cancel treats an earlier tap as acceptance, running the OK
 * callback before it notifies the dismiss listener. The owner sets the theme, callback and
 * listener through the setters before the dialog is created.
 */
package com.privenex.hiddenappsdetector.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.privenex.hiddenappsdetector.R;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.ui.PersistingDialogFragment;

public class MigrateDialogKillapps extends PersistingDialogFragment {
    /**
     * Passed to AlertDialog.Builder in onCreateDialog; it has no effect if set after the dialog
     * exists.
     */
    private int mTheme;

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base class handles the cancel first; the dismiss listener then hears of it just as
        // it does from the Cancel button.
        super.onCancel(dialog);
        if(mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
    }

    DialogInterface.OnDismissListener mOnDismissListener;
    Runnable mOnOkCallback;
    /**
     * Becomes true on the first tap of any of the three promotion views and stays true for this
     * instance; both buttons branch on it.
     */
    boolean adClicked = false;
    String pkg= "com.privenex.killall";
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme);
        builder.setIcon(R.drawable.ic_alert_info_small);
        LayoutInflater li =  getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.dialog_migrate_killapps, null);
        View iconView = view.findViewById(R.id.migrate_icon);
        View titleView = view.findViewById(R.id.migrate_title);
        View actionView = view.findViewById(R.id.migrate_action);
        builder.setView(view);
        builder.setTitle(R.string.app_name);

        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 // Example: the user taps the icon (the page is shown, adClicked becomes true),
                 // then presses Cancel; the OK callback runs, then the listener. Cancel with no
                 // earlier tap calls only the listener.
                 if(adClicked && mOnOkCallback != null)
                     mOnOkCallback.run();
                 // Called directly because a button press dismisses the dialog without going
                 // through onCancel.
                 if(mOnDismissListener != null)
                     mOnDismissListener.onDismiss(dialog);
             }
         });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // If a promotion view was tapped, the page has already been shown, so this call is
                // skipped.
                if(!adClicked)
                    MarketHelper.showProductPage(getContext(), pkg);

                // Runs on every OK press whether or not the page was shown here; null means no
                // callback was registered.
                if(mOnOkCallback != null)
                    mOnOkCallback.run();
            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adClicked = true;
                MarketHelper.showProductPage(getContext(), pkg);

            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adClicked = true;
                MarketHelper.showProductPage(getContext(), pkg);
            }
        });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adClicked = true;
                MarketHelper.showProductPage(getContext(), pkg);
            }
        });
        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // Outside taps do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void setOnOkCallback(Runnable cb) {
        mOnOkCallback = cb;
    }

    public void setTheme(int resId) {
        mTheme = resId;
    }
}
