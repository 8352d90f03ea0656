/*
 * Shows a dialog, which can't be closed by an outside tap, that points the user to another app's
 * store page. The icon, title and action views each open that page and set adClicked, and
 * adClicked then changes what the OK and Cancel buttons do. OK opens the page only if none of
 * those views was tapped, then runs the OK callback. Cancel runs the OK callback only after such a
 * tap, then calls the dismiss listener. Theme, callback and listener come from setters and must be
 * set before the dialog is created or clicked.
 */
package com.privenex.hiddenappsdetector.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.privenex.hiddenappsdetector.R;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.ui.PersistingDialogFragment;

public class MigrateDialog extends PersistingDialogFragment {

    DialogInterface.OnDismissListener mOnDismissListener;
    Runnable mOnOkCallback;
    /**
     * True once the store page was opened from the dialog body; nothing here sets it back to
     * false.
     */
    boolean adClicked = false;
    private int mTheme;
    String pkg =   "com.privenex.roxapp";

    public MigrateDialog(){
    }

    @Override
    public void onCancel(final DialogInterface pDialog) {
        super.onCancel(pDialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(pDialog);
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                mTheme
        );

        builder.setIcon(R.drawable.ic_alert_info_small);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_migrate, null);
        View iconView = dialogView.findViewById(R.id.migrate_icon);
        View titleView = dialogView.findViewById(R.id.migrate_title);
        View actionView = dialogView.findViewById(R.id.migrate_action);

        builder.setView(dialogView);
        builder.setTitle(R.string.migrate_dialogTitle);

        builder.setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialogInterface, int i) {
                // A store visit from the dialog body counts as acceptance, so Cancel then runs the
                // OK callback too.
                if(adClicked) {
                    if (mOnOkCallback != null) {
                        mOnOkCallback.run();
                    }
                }

                if (mOnDismissListener != null) {

                    mOnDismissListener.onDismiss(dialogInterface);
                }


            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Skips the store page if it was already opened from the dialog body, so it is not
                // opened a second time.
                if(!adClicked) {
                    MarketHelper.showProductPage(getContext(), pkg);
                }
                // Unlike Cancel, OK does not call the dismiss listener.
                if(mOnOkCallback != null){
                    mOnOkCallback.run();
                }
            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adClicked = true;
                MarketHelper.showProductPage(getContext(), pkg);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adClicked = true;
                MarketHelper.showProductPage(getContext(), pkg);
            }
        });

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adClicked = true;
                MarketHelper.showProductPage(getContext(), pkg);
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * The same callback serves OK and, after a tap on the dialog body, Cancel.
     */
    public void setOnOkCallback(Runnable onOkCallback) {
        mOnOkCallback = onOkCallback;
    }

    public void setTheme(int theme){
        mTheme = theme;
    }


}
