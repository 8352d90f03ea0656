/*
 * Hosts the ignore-list screen: a toolbar with an up button over a content area that holds a fresh
 * IgnoreListFragment. The base context is wrapped with the language from the app settings, and the
 * theme is applied before super.onCreate, so both reach every view inflated afterwards. On Android
 * 15 (API 35) and later the screen draws edge to edge and handles window insets itself, padding
 * the root and sizing a status-bar placeholder.
 */
package com.privenex.hiddenappsdetector.main;

import android.content.Context;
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
import androidx.fragment.app.FragmentManager;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.utils.UiUtil;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

public class IgnoreListActivity extends AppCompatActivity {

    public static String TAG = IgnoreListActivity.class.getSimpleName();

    private Context mContext;



    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so resources loaded by this activity resolve in the chosen
        // language.
        String lang = App.settings().getLanguage();
        Context context = LocaleContextWrapper.wrap(base, lang);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;


        // Applied before super.onCreate and setContentView so the layout inflates with this theme.
        UiUtil.applyTheme(this);

        super.onCreate(savedInstanceState);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            EdgeToEdge.enable(this);
            WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            // false asks for light status-bar icons, suited to a dark bar behind them.
            windowInsetsController.setAppearanceLightStatusBars(false);
        }


        setContentView(R.layout.activity_ignorelist );

        setupActionbar();
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View statusbarRoot = findViewById(R.id.statusbarPlaceholder);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // The top inset is left out of the padding and given to the placeholder's height
                // instead, so the toolbar sits below the status bar. CONSUMED stops the insets
                // from reaching child views. Example: a top inset of 96 and bottom of 48 pad the
                // root's bottom by 48 and make the placeholder 96 tall.
                v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
                ViewHelper.resizeViewHeight(statusbarRoot, systemBars.top);
                return WindowInsetsCompat.CONSUMED;
            });
        }

        // Called on each onCreate, including recreation after a configuration change, so a new
        // fragment replaces any the manager restored.
        loadFragment();

    }

    private void loadFragment() {
        IgnoreListFragment fragment = new IgnoreListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content, fragment)
                .commit();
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


    private void setupActionbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(getResources().getString(R.string.ignoreList));

        // The up arrow acts as back, closing this screen instead of navigating to a declared
        // parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


}
