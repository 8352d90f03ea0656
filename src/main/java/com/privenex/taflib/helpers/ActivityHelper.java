/*
 * Dismisses a dialog only when it is showing and, if it belongs to an AppCompatActivity, only
 * while that activity is not finishing. Errors are logged, not thrown.
 */
package com.privenex.taflib.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHelper {
    public static void dismissDialog(Dialog dialog){
        if(dialog == null || !dialog.isShowing())
            return;
        try {
            // If the dialog's context is not a ContextWrapper, the cast throws and the catch logs
            // it.
            Context dialogContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (dialogContext instanceof AppCompatActivity){
                if(!((AppCompatActivity) dialogContext).isFinishing())
                    dialog.dismiss();
            }else{
                dialog.dismiss();
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }
}
