/*
 * Hosts the result screen. It uses the same locale wrap, theme and API 35+ edge-to-edge inset
 * handling as the scan screen, and adds a toolbar as the support action bar, titled with the
 * hidden-apps string and with a navigation arrow that acts as back. It loads ScanResultFragment
 * into the content container. The fragment then calls getHiddenApps to read the package names that
 * ScanFragment sent under KEY_APPS.
 */
package com.privenex.hiddenappsdetector.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

import java.util.ArrayList;
import java.util.List;

public class ScanResultActivity extends AppCompatActivity {
    public static String TAG = ScanResultActivity.class.getSimpleName();

    private Context mContext;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language from the app settings before any resource is
        // resolved, so the toolbar title and the fragment's strings follow it.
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
            // Passing false requests light status bar icons for a dark bar.
            windowInsetsController.setAppearanceLightStatusBars(false);
        }
        setContentView(R.layout.activity_fragment_wrapper);
        // This must come after setContentView, because the toolbar is looked up in the layout just
        // inflated.
        setupActionbar();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View statusbarPlaceholder = findViewById(R.id.statusbarPlaceholder);
            View rootView = findViewById(R.id.root);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // The left, right and bottom insets become padding on the root. The top inset
                // becomes the placeholder's height, so the toolbar sits just under the status bar.
                v.setPadding(insets.left, 0, insets.right, insets.bottom);

                ViewHelper.resizeViewHeight(statusbarPlaceholder, insets.top);
                return WindowInsetsCompat.CONSUMED;
            });
        }
        loadFragment();
    }

    private void setupActionbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is not null here because setSupportActionBar was just given the
        // layout's toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(R.string.hidden_apps);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow behaves like the system back button and returns to the previous
                // screen.
                onBackPressed();
            }
        });
    }
    private void loadFragment(){
        ScanResultFragment fragment = new ScanResultFragment();
        // ScanResultFragment reads its data from this activity through getHiddenApps once its view
        // is built.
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

    /**
     * Starts with an empty list, so a missing extra yields no apps and ScanResultFragment shows
     * the no-issues state. When the extra is present, the list read from it replaces the empty
     * one.
     */
    public List<String> getHiddenApps(){
        List<String> result = new ArrayList<>();

        Intent intent = getIntent();
        if (intent.hasExtra(ScanActivity.KEY_APPS)){
            result =  intent.getExtras().getStringArrayList( ScanActivity.KEY_APPS);
        }

        return result;
    }
}
