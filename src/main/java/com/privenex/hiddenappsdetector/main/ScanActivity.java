/*
 * Hosts the scan screen. The base context is wrapped with the language from the app settings, and
 * the theme is applied before super.onCreate. On API 35 and above the window draws edge to edge:
 * the root is padded by the system bar and cutout insets, and a placeholder view takes the status
 * bar height. A new ScanFragment is then placed in the content container, and the scan runs there.
 * KEY_APPS names the intent extra that carries the flagged package names to the result screen.
 */
package com.privenex.hiddenappsdetector.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.utils.UiUtil;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

public class ScanActivity extends AppCompatActivity {

    public static String TAG = ScanActivity.class.getSimpleName();

    /**
     * Extra key shared across screens. ScanFragment stores mFoundApps under it, and
     * ScanResultActivity.getHiddenApps reads it back.
     */
    public static String KEY_APPS = "keyApps";

    private Context mContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap happens here, before any resource lookup, so every string and layout in this
        // activity follows the chosen language.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, App.settings().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        UiUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.enable(this);
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            // Passing false asks for light-coloured status bar icons, which suit a dark bar behind
            // them.
            windowInsetsController.setAppearanceLightStatusBars(false);
        }
        setContentView(R.layout.activity_scan);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View statusbarPlaceholder = findViewById(R.id.statusbarPlaceholder);
            View rootView = findViewById(R.id.root);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // The top padding stays zero because the status bar height goes to the placeholder
                // instead. For example, insets of 24 top and 48 bottom make the placeholder 24 px
                // tall and pad the root by 48 px at the bottom.
                v.setPadding(insets.left, 0, insets.right, insets.bottom);

                ViewHelper.resizeViewHeight(statusbarPlaceholder, insets.top);
                // Returning CONSUMED stops dispatch to child views, so the fragment's layout does
                // not apply the same insets a second time.
                return WindowInsetsCompat.CONSUMED;
            });
        }

        // The scan itself begins when ScanFragment's onActivityCreated calls startScan.
        loadFragment();
    }

    private void loadFragment(){
        ScanFragment fragment = new ScanFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
