/*
 * Shows a help dialog with a fixed icon, title and layout and one close button, and reports both
 * cancel and close to one optional dismiss listener.
 */
package com.privenex.hiddenappsdetector.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.privenex.hiddenappsdetector.R;
import com.privenex.taflib.ui.PersistingDialogFragment;

public class HelpDialog extends PersistingDialogFragment {

    DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Theme passed to AlertDialog.Builder; it stays 0 unless setTheme is called, and the builder
     * then resolves 0 to the context's default alert dialog theme. Set it before the dialog is
     * created.
     */
    private int mTheme;


    @Override
    public void onCancel(final DialogInterface pDialog) {
        super.onCancel(pDialog);
        // A back press or an outside tap also reaches the listener this way, not just the close
        // button.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(pDialog);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                mTheme
        );

        builder.setIcon(R.drawable.ic_help_mini);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_help, null);
        builder.setView(view);
        builder.setTitle(R.string.uimportant_msg);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialogInterface, int i) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(dialogInterface);
                }
            }
        });


        return builder.create();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void setTheme(int theme){
        mTheme = theme;
    }


}
