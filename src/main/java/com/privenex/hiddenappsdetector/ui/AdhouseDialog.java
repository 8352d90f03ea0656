/*
 * Builds a dialog that cannot be cancelled, inflates a panel layout into it and wires two of its
 * panels to open product pages for fixed package names. The theme and the dismiss listener must be
 * set before the dialog is created. Cancelling and pressing OK both end in the same dismiss
 * listener, so a caller gets one callback for either way out.
 */
package com.privenex.hiddenappsdetector.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.privenex.hiddenappsdetector.R;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.ui.PersistingDialogFragment;

public class AdhouseDialog extends PersistingDialogFragment {
    /**
     * Theme resource passed to AlertDialog.Builder; it stays 0 unless setTheme runs before
     * onCreateDialog.
     */
    private int mTheme;
    DialogInterface.OnDismissListener mOnDismissListener;

    String killappsPackage = "com.privenex.killall";
    String antipopupPackage="com.privenex.hiddenappsdetector";
    String autoscrollPackage="com.privenex.scrollingapp";

    /**
     * Forwards a cancel to the dismiss listener too, so callers treat cancellation as an ordinary
     * dismissal.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(mOnDismissListener != null){
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme);
        builder.setIcon(R.mipmap.ic_launcher);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_adhouse, null);
        View killappsPanelView = view.findViewById(R.id.killapps_panel);


        View autoscrollPanelView = view.findViewById(R.id.autoscroll_panel);


        builder.setView(view);
        builder.setTitle(R.string.adhouse_our_apps);


        builder.setCancelable(false);
        // The OK label sits on the negative button, and its click calls the same listener that
        // onCancel uses.
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mOnDismissListener != null){
                    mOnDismissListener.onDismiss(dialog);
                }
            }
        });


        // Each panel hands its own package name field and the fragment's current context to
        // MarketHelper.showProductPage.
        killappsPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketHelper.showProductPage(getContext(), killappsPackage);
            }
        });
        autoscrollPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketHelper.showProductPage(getContext(), autoscrollPackage);
            }
        });


        Dialog dialog = builder.create();
        // Together with the non-cancelable builder setting, this keeps outside touches from
        // closing the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    public void setTheme(int theme){
        mTheme = theme;
    }


    public void setOnDismissListener(DialogInterface.OnDismissListener listener ){
        mOnDismissListener= listener;
    }
}
