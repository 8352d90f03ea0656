package com.privenex.taflib.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment whose state is not restored: its subclasses get their listeners through
 * constructors and setters, so an instance that the system re-creates dismisses itself.
 */
public class UnrestorableDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }
}
