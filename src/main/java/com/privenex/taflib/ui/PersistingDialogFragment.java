package com.privenex.taflib.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** A dialog fragment that keeps its instance, and so the listeners in its fields, across re-creation. */
public class PersistingDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

}
