/*
 * Builds an alert dialog whose content is a WebView loading a page, with an OK button that only
 * closes it.
 */
package com.privenex.taflib.ui.windows;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

/** Shows a page in a WebView: with SRC_TYPE_ASSET, src names a file in the app's assets. */
public class WebDialog extends TafBaseDialog {

    public static int SRC_TYPE_ASSET = 1;

    private String mTitle;
    private String mSrc;
    private int mSrcType;

    /**
     * The no-argument constructor leaves title and source null. A system-re-created instance
     * dismisses itself as an UnrestorableDialogFragment anyway.
     */
    public WebDialog() {
    }

    public WebDialog(Context context, String title, String src, int srcType) {
        mTitle = title;
        mSrc = src;
        mSrcType = srcType;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.loadUrl(mSrcType == SRC_TYPE_ASSET ? "file:///android_asset/" + mSrc : mSrc);
        return new AlertDialog.Builder(requireContext())
                .setTitle(mTitle)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
