/*
 * Dialogs that show themselves with their simple class name as the fragment tag, so each dialog
 * type gets its own tag.
 */
package com.privenex.taflib.ui.windows;

import androidx.fragment.app.FragmentManager;

import com.privenex.taflib.ui.UnrestorableDialogFragment;

public class TafBaseDialog extends UnrestorableDialogFragment {

    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }
}
