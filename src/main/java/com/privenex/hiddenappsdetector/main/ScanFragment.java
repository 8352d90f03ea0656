/*
 * Scans the installed user apps and shows progress while it runs. onCreate starts a HandlerThread
 * and hands its handler to ScanManager. onActivityCreated calls startScan, which posts
 * startScanTask onto that thread. The task builds the package list (user apps minus ignored ones
 * and this app) and scans each package in turn, posting progress to the main thread through
 * mProgressHandler. The volatile mIsScanning flag is shared by both threads: clearing it from
 * onPause or the stop button ends the loop and drops pending updates, and whichever path clears it
 * calls showResult, which opens ScanResultActivity with mFoundApps.
 */
package com.privenex.hiddenappsdetector.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.db.AppEntity;
import com.privenex.hiddenappsdetector.db.IgnoredAppDB;
import com.privenex.hiddenappsdetector.logic.ScanManager;
import com.privenex.hiddenappsdetector.model.ThreatInfo;
import com.privenex.hiddenappsdetector.utils.UiUtil;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends Fragment {
    public static String TAG = ScanFragment.class.getSimpleName();
    Context mContext;
    /**
     * mUiHandler and mProgressHandler are both built in onCreate on the main thread, so work
     * posted to them runs on the main looper.
     */
    protected Handler mUiHandler;
    /**
     * Bound to mThread's looper. Scan work posted here runs off the main thread.
     * stopBackgroundThread sets it to null.
     */
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;
    protected Handler mProgressHandler;

    DonutProgress mProgressView;
    TextView mAppNameView;
    TextView mThreatsCountView;
    ImageView mStopButton;
    ImageView mProgressIconView;
    View mMainLayout;

    ScanManager mScanManager;
    /**
     * Written on the main thread and read by the background loop. Being volatile, a cancel becomes
     * visible to the loop at its next check.
     */
    volatile boolean mIsScanning;

    /**
     * The scan loop appends each package whose result is not safe. The whole list becomes the
     * KEY_APPS extra.
     */
    ArrayList<String> mFoundApps;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.log(TAG, "onActivityCreated");
        // onCreateView has already run by now, so the progress views exist before any update is
        // posted to them.
        startScan();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Keeps the display awake during the scan. onDestroy clears this flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setHasOptionsMenu(true);

        mContext = getActivity();
        mUiHandler = new Handler();
        mProgressHandler = new Handler();
        mIsScanning = false;
        mFoundApps = new ArrayList<>();
        // This must run before ScanManager is constructed; otherwise mAsyncHandler would still be
        // null when it is passed in.
        startBackgroundThread();

        mScanManager = new ScanManager(mAsyncHandler);

        if (getActivity() != null) {
            // The scan screen runs without an action bar.
            if (((AppCompatActivity)getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
        stopBackgroundThread();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG, "onPause");
        // Leaving the screen mid-scan cancels it. cancelScan still posts showResult, and
        // isUiAvailable then decides whether the result screen opens.
        if (mIsScanning) cancelScan();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.log(TAG, "onStart");
    }


    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG, "onStop");
    }

    protected void initView(View view) {
        mProgressView = view.findViewById(R.id.progress);
        mAppNameView = view.findViewById(R.id.app_name);
        mThreatsCountView = view.findViewById(R.id.threats_count);
        mMainLayout = view.findViewById(R.id.main_layout);
        mStopButton = view.findViewById(R.id.stop);
        mProgressIconView = view.findViewById(R.id.progress_icon);

        // The bar runs from 0 to 100, matching the percentage computed in startScanTask.
        mProgressView.setMax(100);
        mProgressView.setProgress(0);
        mProgressView.setText("0%");

        mStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping ends the scan early, and the result screen lists the apps flagged so
                // far.
                cancelScan();
            }
        });

        int tintColor  = ContextCompat.getColor(mContext, R.color.state_default);
        mProgressView.setTextColor(tintColor);
    }

    private void cancelScan(){
        // This guard lets only one path open the results. For example, a stop tap followed by
        // onPause clears the flag once and shows the results once.
        if (!mIsScanning) return;

        mIsScanning = false;
        showResult();
    }

    // UI thread
    boolean isUiAvailable(){
        Activity activity = getActivity();
        // True only while the fragment is added to an activity that is not finishing, so a delayed
        // post does not start an activity from a departed host.
        return !(activity == null || activity.isFinishing() || isDetached() || isRemoving() || !isAdded());
    }



    private void startScan(){
        // Ensures at most one scan task is queued while a scan is marked as running.
        if (mIsScanning) return;

        mIsScanning = true;

        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                startScanTask();
            }
        });
    }
    private void startScanTask(){


        // Runs on mThread, so the package queries stay off the main thread.
        List<String> apps = PackageHelper.getUserApps(mContext);
        List<AppEntity> ignoredApps = IgnoredAppDB.getAll();

        // never scan this app itself
        ignoredApps.add(new AppEntity(mContext.getPackageName()));

        // Removal is by package name. List.remove(Object) drops the first match, and an ignored
        // package that is not installed changes nothing.
        for (AppEntity app: ignoredApps){
            apps.remove(app.getPackage());
        }

        // Initialization happens on the background thread, right before the first scanApp call.
        mScanManager.initialize();

        // The count is fixed after filtering and serves as the progress denominator. When it is
        // zero the loop never runs, so only the final post fires and no division happens.
        final int appsCount = apps.size();
        int threatsFound = 0;
        int ui_state = ThreatInfo.STATE_SAFE;
        for (int i = 0; i<apps.size();i++) {
            // Checked before each app, so a cancel takes effect after at most one scanApp call and
            // one 80 ms pause.
            if (!mIsScanning) return;

            final String app = apps.get(i);

            // The index is 1-based so the last app reaches 100%. For example, the 3rd of 8 apps
            // gives (int)(3 * 100f / 8) = 37.
            final int finalI = i+1;
            ThreatInfo threatInfo = mScanManager.scanApp(app);
            if (!threatInfo.isSafe()) {
                threatsFound++;
                mFoundApps.add(app);
            }

            // These values are copied into finals because the runnable runs later on the main
            // thread, after the loop variables have moved on.
            final int finalThreatsFound = threatsFound;
            final int appState = threatInfo.getState();
            mProgressHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Updates still queued when a cancel arrives are dropped here.
                    if (!mIsScanning) return;

                    int progress = (int) (finalI * 100f / appsCount);
                    LogHelper.log(TAG, "progress  " + progress);
                    mProgressView.setProgress(progress);
                    mProgressView.setText(progress + "%");
                    mAppNameView.setText(PackageHelper.getAppLabel(mContext, app));
                    mThreatsCountView.setText(finalThreatsFound+"");
                    // ui_state stays STATE_SAFE, so any app whose state is not safe switches the
                    // percentage text to the tint colour.
                    if (appState != ui_state)
                    mProgressView.setTextColor(UiUtil.getTintColor(mContext));
                }
            });

            // The 80 ms pause between apps keeps progress visible. For example, 50 apps take at
            // least 4 seconds.
            LangHelper.sleep(80);

        }

        // This post queues behind every progress post on the same main-thread handler, so the
        // results open after the last update. The flag check skips it if a cancel already showed
        // the results.
        mProgressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsScanning) return;

                mIsScanning = false;
                showResult();
            }
        });
    }

    private void startBackgroundThread() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }


    private void stopBackgroundThread() {
        try {
            if (mThread != null) {
                // quitSafely lets messages that are already due finish before the looper stops.
                mThread.quitSafely();
                mThread = null;
            }

            if (mAsyncHandler != null)
                mAsyncHandler = null;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    void showResult(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isUiAvailable()) {
                    // The flagged package names travel under KEY_APPS and are read back by
                    // ScanResultActivity.getHiddenApps.
                    Intent intent  = new Intent(getActivity(), ScanResultActivity.class);
                    intent.putExtra(ScanActivity.KEY_APPS, mFoundApps);
                    startActivity(intent);
                }
            }
        });
    }


}
