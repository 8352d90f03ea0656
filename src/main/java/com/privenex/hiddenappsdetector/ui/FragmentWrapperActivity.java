/*
 * Hosts either the settings screen or the About screen, chosen by an int extra under KEY_FRAGMENT
 * in the launching intent. The base context is wrapped with the saved language before creation,
 * and the theme is applied before super.onCreate. On Android 15 and later the window draws edge to
 * edge, and insets are handled by hand. The toolbar becomes the support action bar before the
 * fragment is added, so the fragment can set its title. A missing or non-positive extra finishes
 * the activity without showing anything.
 */
package com.privenex.hiddenappsdetector.ui;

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
import androidx.fragment.app.Fragment;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.prefs.SettingsFragment;
import com.privenex.hiddenappsdetector.utils.UiUtil;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

public class FragmentWrapperActivity extends AppCompatActivity {
    static public String KEY_FRAGMENT = "keyFragment";
    static public String TAG = FragmentWrapperActivity.class.getSimpleName();

    /**
     * Values for KEY_FRAGMENT; loadFragment treats any positive value other than FRAGMENT_SETTINGS
     * as About.
     */
    static public Integer FRAGMENT_SETTINGS = 1;
    static public Integer FRAGMENT_ABOUT = 2;

    private Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext( LocaleContextWrapper.wrap(base, App.settings().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        // Must come before super.onCreate so the theme is in place when the window and views are
        // created.
        UiUtil.applyTheme(this);
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.enable(this);
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

            // With light appearance off, the status bar icons are drawn light.
            windowInsetsController.setAppearanceLightStatusBars(false);
        }

        setContentView(R.layout.activity_fragment_wrapper);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which the check below treats as nothing to show.
        int fragment = intent.getIntExtra(KEY_FRAGMENT, 0);
        if(fragment > 0){

            setupActionbar();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                View statusbarPlaceholder =  findViewById(R.id.statusbarPlaceholder);
                ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), (v, windowInsets) -> {
                    // Side and bottom insets become padding on root, while the top inset sets the
                    // placeholder's height instead of padding.
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    // Apply the insets paddings to the view.
                    v.setPadding(insets.left, 0, insets.right, insets.bottom);
                    ViewHelper.resizeViewHeight(statusbarPlaceholder,  insets.top);
                    // Consuming the insets stops them from reaching child views, so they are not
                    // applied twice.
                    return WindowInsetsCompat.CONSUMED;
                });

            }

            loadFragment(fragment);

        }
        else {
            finish();
        }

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




    private void setupActionbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Default title; AboutFragment replaces it in onActivityCreated.
        actionBar.setTitle(getResources().getString(R.string.app_name));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    private void loadFragment(int fragment ){
        // Example: 1 gives SettingsFragment, and 2 or any other positive value gives
        // AboutFragment.
        Fragment content = fragment == FRAGMENT_SETTINGS ? new SettingsFragment() : new AboutFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, content)
                .commit();
    }

}
