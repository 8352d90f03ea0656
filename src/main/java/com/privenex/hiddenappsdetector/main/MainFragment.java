/*
 * Shows the list of apps read from the app database, with two switches: one turns monitoring on
 * and off through ServerManager, and one shows or hides a floating widget. It also runs an ad
 * panel. onCreate builds the permission dialogs, a single-thread executor and a ServerFlags
 * listener. onCreateView sets the switches from the current server state, and onActivityCreated
 * attaches their listeners only after that, so the first sync triggers no action. onResume
 * registers with EventBus, resyncs the switches and starts a ReadAppsTask, whose result fills the
 * adapter and the help panel. Preference changes are posted to the UI handler, which resyncs the
 * switches through checkStartBtn and checkShowWidgetBtn; those detach the listener while they set
 * the state.
 */
package com.privenex.hiddenappsdetector.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.ad.AdManager;
import com.privenex.hiddenappsdetector.ad.AdResource;
import com.privenex.hiddenappsdetector.ad.AdViewer;
import com.privenex.hiddenappsdetector.db.AppDB;
import com.privenex.hiddenappsdetector.events.PerAppListChangeddEvent;
import com.privenex.hiddenappsdetector.logic.ReadAppsTask;
import com.privenex.hiddenappsdetector.logic.ServerFlags;
import com.privenex.hiddenappsdetector.logic.ServerManager;
import com.privenex.hiddenappsdetector.model.AppInfo;
import com.privenex.hiddenappsdetector.permission.PermissionManager;
import com.privenex.hiddenappsdetector.prefs.SettingsHelper;
import com.privenex.hiddenappsdetector.pro.ProHelper;
import com.privenex.hiddenappsdetector.shared.DividerItemDecoration;
import com.privenex.hiddenappsdetector.ui.MsgDialog;
import com.privenex.hiddenappsdetector.ui.listDialog.Entry;
import com.privenex.hiddenappsdetector.utils.FeatureUtil;
import com.privenex.hiddenappsdetector.utils.UiUtil;
import com.privenex.taflib.helpers.ActivityHelper;
import com.privenex.taflib.helpers.FeatureHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PrefBase;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends Fragment implements PrefBase.PrefsListener,
        ReadAppsTask.Listener {
    /**
     * Tag for every log call here, including the calls made from the static AdListener.
     */
    static public String TAG = "MainFragment";

    protected RecyclerView mAppsListView;
    protected AppsAdapter mAppsAdapter;
    /**
     * Created in onCreate and shown by checkUsageStatsPermission when usage stats access is
     * missing; dismissed in onDestroy.
     */
    protected AppCompatDialog mRequestUsageStatsPermissionDialog;
    /**
     * Until the disclosure is accepted, this holds the disclosure dialog rather than the
     * permission request; see onCreate.
     */
    protected AppCompatDialog mRequestAccessibilityPermissionDialog;


    protected SwitchCompat mStartBtn;
    protected SwitchCompat mShowWidget;
    protected Handler mUiHandler;
    AppCompatDialog mRequestOverlayPermissionDialog;
    View mHelpPanel;
    TextView mHelpMessage;

    Context mContext;

    /**
     * Orders entries by title using the default locale's Collator, so accents and case sort by
     * language rules rather than by raw character codes.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        private final Collator sCollator = Collator.getInstance();

        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    /**
     * Forwards each user toggle of the start switch to onStartButtonAction; checkStartBtn removes
     * this listener while it sets the switch from code, so a sync never starts or stops the
     * server.
     */
    CompoundButton.OnCheckedChangeListener mStartBtnOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            onStartButtonAction(isChecked);
        }
    };

    /**
     * Forwards user toggles of the widget switch to onShowWidgetAction; checkShowWidgetBtn removes
     * it during programmatic changes for the same reason.
     */
    CompoundButton.OnCheckedChangeListener mShowWidgetBtnOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onShowWidgetAction(isChecked);

        }
    };
    /**
     * The latest list-loading task; readApps replaces it on each call.
     */
    ReadAppsTask mReadAppsTask;

    /**
     * Returns true only when overlay permission is held; otherwise it shows the request dialog and
     * returns false, and the caller then turns its switch back off.
     */
    private boolean checkOverlayPermission() {
        if (!PermissionManager.hasOverlayPermission()) {
            mRequestOverlayPermissionDialog.show();
            return false;
        }

        return true;
    }

    /**
     * Checks the permission that the current tracking mode needs: an enabled accessibility service
     * when FeatureUtil selects that mode, otherwise usage stats access. On failure it shows the
     * matching dialog and returns false.
     */
    private boolean checkUsageStatsPermission() {
        if(FeatureUtil.shouldUseAccessibilityService()){
            if(!FeatureUtil.isAccessibilityServiceEnabled()){
                mRequestAccessibilityPermissionDialog.show();
                return false;
            }
        } else{
            if (!PermissionManager.hasUsageStatsPermissionGranted(mContext)) {
                mRequestUsageStatsPermissionDialog.show();
                return false;
            }
        }

        return true;
    }

    /**
     * Runs after the user confirms: the DB wipe goes to the executor off the UI thread, then the
     * list reload is posted back to the UI thread. If the executor is already shut down,
     * confirming does nothing.
     */
    private void deleteAll(){
        MsgDialog.confirm(getActivity(), mContext.getResources().getString(R.string.msg_confirm_clearActivityLog), new Runnable() {
            @Override
            public void run() {
                if(executor != null && !executor.isShutdown()){
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have gone between the confirmation and the moment
                            // the executor runs this task, so the wipe is skipped then.
                            if (!isUiAvailable())
                                return;

                            AppDB.deleteAll();
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isUiAvailable())
                                        return;

                                    readApps();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts a fresh load of the app list; results arrive in onReadAppsCompleted.
     */
    private void readApps() {
        LogHelper.log(TAG, "readApps");

        // The previous task is cancelled and its listener cleared, so a slower old load cannot
        // overwrite the list with stale results.
        if(mReadAppsTask != null){
            mReadAppsTask.cancel(true);
            mReadAppsTask.setListener(null);
        }
        mReadAppsTask = new ReadAppsTask(getContext(), mUiHandler);
        mReadAppsTask.setListener(this);
        mReadAppsTask.execute();
    }

    /**
     * Builds a new AdViewer and binds it to the ad views in root, releasing it first if it already
     * reports showing.
     */
    private void setupAds(View root) {
        mAdViewer = new AdViewer(mContext);
        if (mAdViewer.isShowing()) {
            mAdViewer.release();
        }
        prepareAdViewer(mAdViewer, root);
    }

    /**
     * Opens ScanActivity on top of the hosting activity.
     */
    private void startScan(){
        Intent mainIntent = new Intent(getActivity(), ScanActivity.class);
        startActivity(mainIntent);
    }

    /**
     * Does nothing when the switch already matches. Otherwise the listener is removed around
     * setChecked, so syncing from server state does not rerun onShowWidgetAction and its
     * permission dialogs.
     */
    void checkShowWidgetBtn(boolean state) {
        if (mShowWidget.isChecked() != state) {
            mShowWidget.setOnCheckedChangeListener(null);
            mShowWidget.setChecked(state);
            mShowWidget.setOnCheckedChangeListener(mShowWidgetBtnOnCheckedChangeListener);
        }
    }

    /**
     * Same pattern as checkShowWidgetBtn, for the start switch and onStartButtonAction.
     */
    void checkStartBtn(boolean state) {
        if (mStartBtn.isChecked() != state) {
            mStartBtn.setOnCheckedChangeListener(null);
            mStartBtn.setChecked(state);
            mStartBtn.setOnCheckedChangeListener(mStartBtnOnCheckedChangeListener);
        }
    }

    /**
     * Binds views and the app list, then sets both switches from ServerManager; their listeners
     * are attached later in onActivityCreated.
     */
    protected void initView(View root) {
        mStartBtn = root.findViewById(R.id.start_server);
        mShowWidget = root.findViewById(R.id.show_widget);

        View deleteAllBtn = root.findViewById(R.id.delete_all);
        mHelpPanel = root.findViewById(R.id.help_panel);
        mHelpMessage = root.findViewById(R.id.help_message);
        View explainWidgetView = root.findViewById(R.id.explain_widget);

        mAppsListView = root.findViewById(R.id.apps_list);
        mAppsAdapter = new AppsAdapter(getActivity());

        mAppsListView.setAdapter(mAppsAdapter);
        mAppsListView.setHasFixedSize(true);
        mAppsListView.setLayoutManager(new LinearLayoutManager(mContext));

        mAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));


        checkStartBtn(ServerManager.isActivated());
        checkShowWidgetBtn(ServerManager.isWidgetShown());

        deleteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAll();
            }
        });

        // The widget explanation is only shown while overlay permission is still missing.
        if(PermissionManager.hasOverlayPermission()){
            explainWidgetView.setVisibility(View.GONE);
        }

        // On Android Go the widget switch and its explanation are hidden unless the setting allows
        // the widget in that edition.
        if(FeatureHelper.isAndroidGo(mContext) && !SettingsHelper.i().getShowWidgetInGoEdition()){
            mShowWidget.setVisibility(View.GONE);
            explainWidgetView.setVisibility(View.GONE);
        }

    }


    /**
     * True only while attached to a non-finishing activity and not being detached or removed;
     * every posted or background runnable checks this because it may run after the fragment is
     * gone.
     */
    boolean isUiAvailable() {
        Activity activity = getActivity();
        return  (activity != null && !activity.isFinishing() && !isDetached() && !isRemoving() && isAdded());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.log(TAG, "onActivityCreated");

        // Requires the host to be an AppCompatActivity with a support action bar set.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setTitle(ProHelper.getAppTitle(mContext));

        // Attaching here, after initView has set the initial states, keeps that restore from
        // firing the start or widget actions.
        mStartBtn.setOnCheckedChangeListener(mStartBtnOnCheckedChangeListener);
        mShowWidget.setOnCheckedChangeListener(mShowWidgetBtnOnCheckedChangeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // onCreateView runs after onCreate, so initView can rely on mContext and mUiHandler being
        // set here.
        mContext = getActivity();
        mUiHandler = new Handler();

        mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(getActivity());

        // Before the disclosure is accepted, the disclosure dialog stands in. Its callback swaps
        // in the real permission dialog, so the next failed check shows the permission request.
        if(SettingsHelper.i().isAccessibilityDisclosureAccepted()){
            mRequestAccessibilityPermissionDialog = PermissionManager.createRequestAccessibilityPermissionDialog(getActivity());
        } else{
            mRequestAccessibilityPermissionDialog = PermissionManager.createRequestAccessibilityDisclosureDialog(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (!isUiAvailable())
                        return;
                    mRequestAccessibilityPermissionDialog = PermissionManager.createRequestAccessibilityPermissionDialog(getActivity());
                }
            });
        }

        mRequestUsageStatsPermissionDialog = PermissionManager.createRequestUsageStatsPermissionDialog(getActivity(), new Runnable() {
            @Override
            public void run() {

            }
        });


        // Subscribes to server flag changes for the fragment's whole life; removed in onDestroy.
        ServerFlags.i().addPrefsListener(this);

        // One thread runs DB deletion, ad loading and ad release in submission order. After
        // onDestroy shuts it down, every caller skips new work.
        executor = Executors.newSingleThreadExecutor();
        // Holds the fragment weakly; see AdListener.
        mAdClientListener = new AdListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        initView(view);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");

        ActivityHelper.dismissDialog(mRequestOverlayPermissionDialog);
        ActivityHelper.dismissDialog(mRequestUsageStatsPermissionDialog);
        ActivityHelper.dismissDialog(mRequestAccessibilityPermissionDialog);

        ServerFlags.i().removePrefsListener(this);

        // Ads are released before the executor shuts down, so the queued release still runs, since
        // shutdown lets already submitted tasks finish.
        releaseAds();

        try {
            executor.shutdown();
        } catch (Exception e) {
            LogHelper.logx(TAG, e);
        }
    }

    /**
     * Delivered only while registered, between onResume and onPause. Removing the sticky event
     * stops it from being redelivered on the next register.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(PerAppListChangeddEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
    }


    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG, "onPause");

        // Pairs with the register in onResume, so events are not handled while paused.
        EventBus.getDefault().unregister(this);

        if (mRequestOverlayPermissionDialog.isShowing()) {
            mRequestOverlayPermissionDialog.hide();
        }
    }

    /**
     * Every changed key is forwarded; onServerStateChanged ignores keys other than the two it
     * knows.
     */
    @Override
    public void onPrefChanged(String key) {
        LogHelper.log(TAG, "onPrefChanged " + key);
        onServerStateChanged(key);
    }

    /**
     * Called when the load task finishes; cancelled tasks had their listener cleared in readApps.
     */
    @Override
    public void onReadAppsCompleted(List<AppInfo> apps) {
        LogHelper.log(TAG, "onReadAppsCompleted " + apps.size());
        if (!isUiAvailable())
            return;

        // Once any app has been found, the help panel is switched off permanently through the
        // saved setting.
        if(apps.size() > 0){
            App.settings().setIgnoreHelp(true);
        }

        mAppsAdapter.setData(apps);
        // Runs after setData so that getItemCount reflects the new list.
        updateHelpPanel();
        // The 10 ms delay lets the new data lay out before scrolling, so the list opens at its
        // first item.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isUiAvailable())
                    return;

                // Move to top position
                mAppsListView.scrollToPosition(0);
            }
        }, 10);
    }

    /**
     * Shows ads that are already loaded, resyncs both switches with state that may have changed
     * while paused, and reloads the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");

        EventBus.getDefault().register(this);

        if (FeatureUtil.hasAds()) {
            if (mAdManager.isInitialized() && mAdManager.areAdsReady())
                showAds();
        }

        checkStartBtn(ServerManager.isActivated());
        checkShowWidgetBtn(ServerManager.isWidgetShown());

        readApps();

    }






    /**
     * May be called off the UI thread, so the switch update is posted to mUiHandler. Only the
     * activated and widget-shown keys change anything.
     */
    public void onServerStateChanged(final String key) {

        LogHelper.log(TAG, "onServerStateChanged " + key);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {

                if (!isUiAvailable())
                    return;

                if (key.equals(ServerFlags.KEY_FLAG_SERVER_ACTIVATED)) {
                    checkStartBtn(ServerManager.isActivated());
                }  else if (key.equals(ServerFlags.KEY_FLAG_WIDGET_SHOWN) ) {
                    checkShowWidgetBtn(ServerManager.isWidgetShown());
                }


            }
        });

    }

    /**
     * Turning the widget off just hides it. Turning it on needs both permissions, and any failure
     * turns the switch back off.
     */
    protected void onShowWidgetAction(final boolean state) {
        LogHelper.log(TAG, "onShowWidgetAction");

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isUiAvailable())
                    return;

                if(!state){
                    ServerManager.hideWidget();
                } else{

                    if (!checkUsageStatsPermission()) {
                        checkShowWidgetBtn(false);
                        return;
                    }
                    if (!checkOverlayPermission()) {
                        checkShowWidgetBtn(false);
                        return;
                    }
                    // If monitoring is off, setChecked(true) on one posted message runs
                    // onStartButtonAction through the still-attached listener. showWidget is
                    // posted as a later message, so activation comes first.
                    if (!mStartBtn.isChecked()) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isUiAvailable())
                                    return;

                                mStartBtn.setChecked(true);
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isUiAvailable())
                                            return;

                                        ServerManager.showWidget();
                                    }
                                });
                            }
                        });
                    } else{
                        ServerManager.showWidget();
                    }
                }


            }
        });
    }

    /**
     * The ad manager is replaced only when one exists and toHours of the elapsed time exceeds 1.
     * For example, 90 minutes gives 1 and keeps it; a refresh needs two full hours. On first start
     * mAdManager is null, so the zero timestamp never matters.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (FeatureUtil.hasAds()) {
            long hours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - lastTimeAdRequest);
            if (mAdManager != null && hours > 1) {
                if (mAdViewer != null && mAdViewer.isShowing())
                    mAdViewer.hide();

                if(mAdViewer != null)
                    mAdViewer.release();

                mAdViewer = null;

                // The old manager is captured and released on the executor, while the field is
                // cleared at once so the code below creates a new one.
                final AdManager oldAdManager = mAdManager;
                if(executor != null && !executor.isShutdown()){
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            oldAdManager.release();
                        }
                    });
                }
                mAdManager = null;
            }

            // Only a newly created manager triggers a load, which also resets the refresh clock.
            boolean adManagerCreated = false;
            if (mAdManager == null) {
                mAdManager = new AdManager(getActivity());
                mAdManager.addListener(mAdClientListener);
                App.setAdManager(mAdManager);
                adManagerCreated = true;
            }

            // Reached after onCreateView, so getView returns the inflated layout.
            if (mAdViewer == null)
                setupAds(getView());

            if (adManagerCreated) {
                lastTimeAdRequest = System.currentTimeMillis();
                if(executor != null && !executor.isShutdown()){
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!isUiAvailable())
                                return;

                            // Copies the field first, because releaseAds on the UI thread may null
                            // it while this task runs.
                            AdManager adManager = mAdManager;
                            if (adManager != null)
                                adManager.load();
                        }
                    });
                }
            }


        }
    }

    /**
     * Both tracking modes need the mode's permission, plus overlay permission when the widget
     * switch is on; a failure reverts the switch and returns before updateHelpPanel.
     */
    protected void onStartButtonAction(final boolean checked) {
        LogHelper.log(TAG, "onStartButtonAction");
        LogHelper.log(TAG, "ServerManager.isStarted()  " + ServerManager.isActivated());


        if(!FeatureUtil.shouldUseAccessibilityService()){
            // Using usage stats
            if (checked) {

                if (!checkUsageStatsPermission()) {
                    checkStartBtn(false);
                    return;
                }

                // Overlay permission matters only when the widget is to be shown.
                if (mShowWidget.isChecked() && !checkOverlayPermission()) {
                    checkStartBtn(false);
                    return;
                }

                ServerManager.activate();
            } else {
                checkStartBtn(false);

                ServerManager.deactivate();
            }
        } else{

            // Using accessibility service
            if (checked) {

                if (!checkUsageStatsPermission()) {
                    checkStartBtn(false);
                    return;
                }

                if (mShowWidget.isChecked() && !checkOverlayPermission()) {
                    checkStartBtn(false);
                    return;
                }

                ServerManager.activate();

                // Start widget in accessibility service when activated
                if (mShowWidget.isChecked()) {
                    // In accessibility mode the widget is started right after activation when its
                    // switch is on.
                    ServerManager.showWidget();
                }
            } else {
                checkStartBtn(false);

                ServerManager.deactivate();
            }
        }

        // The help text depends on the start switch, so it is refreshed after each successful
        // change.
        updateHelpPanel();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    // ********************Ads*****************************


    AdViewer mAdViewer;
    AdManager mAdManager;
    long lastTimeAdRequest;
    AdListener mAdClientListener;
    ExecutorService executor;

    /**
     * Clears both ad fields right away on the UI thread; the manager's release runs later on the
     * executor.
     */
    void releaseAds() {
        if(mAdViewer != null){
            mAdViewer.release();
            mAdViewer = null;
        }

        if (mAdManager != null) {
            final AdManager adManager = mAdManager;
            mAdManager = null;
            if(executor != null && !executor.isShutdown()){
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (adManager != null) {
                            adManager.release();
                        }
                    }
                });
            }
        }
    }

    /**
     * A static class with a weak reference, so the AdManager's listener does not keep a destroyed
     * fragment alive; callbacks are dropped once it has been collected.
     */
    static class AdListener implements AdManager.AdManagerListener {

        WeakReference<MainFragment> outerPtr;

        public AdListener(MainFragment fragment) {
            outerPtr = new WeakReference<>(fragment);
        }

        @Override
        public void onAdsReady(List<AdResource> ads) {
            MainFragment fragment = outerPtr.get();

            if (fragment != null) {
                LogHelper.log(TAG, "onAdsReady " + ads.size());
                // The fragment's manager may already have been released or replaced, so
                // availability is checked on its current manager.
                if (fragment.mAdManager != null && fragment.mAdManager.areAdsAvailable()) {
                    fragment.showAds();
                }
            }
        }
    }

    /**
     * Posting lets this be called from any thread. The manager is rechecked because it may be
     * released between posting and running.
     */
    protected void showAds() {
        LogHelper.log(TAG, "showAds");

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdManager == null || !isUiAvailable())
                    return;

                // Any visible ad is hidden before one is requested, so a failed request leaves the
                // panel hidden rather than stale.
                if (mAdViewer != null && mAdViewer.isShowing())
                    mAdViewer.hide();

                if (mAdManager.areAdsAvailable()) {
                    AdResource ad = mAdManager.requestAd();
                    if (ad != null) {
                        showAd(mAdViewer, ad);
                    }
                }
            }
        });
    }

    /**
     * Recycles the viewer, inflates a new ad layout each time and hands its views to the viewer,
     * tints the action icon white on the theme's highlight background, and leaves the viewer
     * hidden until showAd.
     */
    void prepareAdViewer(AdViewer adViewer, View root) {
        adViewer.recycle();

        // The ad view we will provide for the mAdViewer to display ads.
        View adView = getActivity().getLayoutInflater().inflate(R.layout.ads_layout, null);
        TextView titleView = adView.findViewById(R.id.ad_title);
        ImageView iconView = adView.findViewById(R.id.ad_icon);
        ImageView actionButton = adView.findViewById(R.id.ad_call_to_action);
        RatingBar ratingBar = adView.findViewById(R.id.ad_rating);
        TextView bodyView = adView.findViewById(R.id.ad_body);

        ViewGroup adContainer = root.findViewById(R.id.ad_container);
        ViewGroup adContent = root.findViewById(R.id.ad_content);

        adViewer.setAdContainer(adContainer);
        adViewer.setAdContent(adContent);
        adViewer.setAdView(adView);
        adViewer.setTitleView(titleView);
        adViewer.setIconView(iconView);
        adViewer.setActionButton(actionButton);
        adViewer.setRatingBar(ratingBar);
        adViewer.setBody(bodyView);

        Drawable drawable = UiUtil.tintIcon(getActivity(), R.drawable.ic_getapp, Color.WHITE);
        ViewHelper.setBackground(mContext, actionButton, ThemeHelper.getResourceId(getActivity(), R.attr.heighlightBackground));
        actionButton.setImageDrawable(drawable);

        adViewer.hide();
    }

    /**
     * Rebinds the views on every call, so each ad is drawn into a freshly inflated layout.
     */
    void showAd(AdViewer adViewer, AdResource ad) {
        if (!isUiAvailable())
            return;

        prepareAdViewer(adViewer, getView());
        adViewer.showAd(ad);
        adViewer.show();

    }


    /**
     * Hidden once help is ignored or the list has items. With the start switch off the message
     * asks to turn on the quoted activate label, in both editions. With it on, the usage text
     * follows two newlines, plus the Go text on Go when the widget is hidden.
     */
    void updateHelpPanel(){
        if(App.settings().getIgnoreHelp() || mAppsAdapter.getItemCount() > 0){
            mHelpPanel.setVisibility(View.GONE);
        } else{
            mHelpPanel.setVisibility(View.VISIBLE);
            String message = "";

            if(!mStartBtn.isChecked()){
                if(FeatureHelper.isAndroidGo(getContext()) && !SettingsHelper.i().getShowWidgetInGoEdition()){
                    message = mContext.getResources().getString(R.string.uiHelp_turnOn, " '"+mContext.getResources().getString(R.string.uiMain_activate)+"' ");
                } else{
                    message = mContext.getResources().getString(R.string.uiHelp_turnOn, " '"+mContext.getResources().getString(R.string.uiMain_activate)+"' ");
                }
            } else{
                if(FeatureHelper.isAndroidGo(getContext()) && !SettingsHelper.i().getShowWidgetInGoEdition()){
                    message += "\n\n" + mContext.getResources().getString(R.string.uiHelp_usage_3);
                    message += "\n\n" + mContext.getResources().getString(R.string.uiHelp_usage_3_go);
                }else{
                    message += "\n\n" + mContext.getResources().getString(R.string.uiHelp_usage_3);
                }
            }

            mHelpMessage.setText(message);

        }
    }

}
