/*
 * Polls usage statistics on a private background thread to find the most recently used app and
 * reports each change to a RunningAppsManager. The single instance is reached through i(). setup
 * must come before start or stop, since both rely on the handler it creates, and release tears
 * that thread down so that setup can run again. Each poll reschedules itself on that handler every
 * mWatcherRefreshDelay milliseconds until stopped.
 */
package com.privenex.hiddenappsdetector.logic;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.managers.RunningAppsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RunningAppsWatcher {


    private Context mContext = Gtaf.getContext();
    private Handler mAsyncHandler;
    private HandlerThread mThread;

    private boolean mIsSetup = false;
    /**
     * Starts empty so the first package found is always reported as a change.
     */
    private String mCurrentRunningAppPackage = "";
    private WatcherRunnable mWatcher = new WatcherRunnable();

    public static String TAG = RunningAppsWatcher.class.getSimpleName();
    private static int WATCHER_REFRESH_DELAY = 500;

    long mWatcherRefreshDelay = WATCHER_REFRESH_DELAY;
    List<String> mRunningUserAppsLegacy = new ArrayList<>();


    RunningAppsManager mRunningAppsManager;

    /**
     * Holder class: INSTANCE is created on the first call to i(), and class initialization
     * guarantees that happens once even across threads.
     */
    private static class Loader {
        private static final RunningAppsWatcher INSTANCE = new RunningAppsWatcher();
    }

    private RunningAppsWatcher() {

    }

    public static RunningAppsWatcher i() {
        return Loader.INSTANCE;
    }

    private void onNewAppStarted(final String pkg, final boolean isUserApp) {

        if (mAsyncHandler == null) return;
        // The update runs on the watcher thread; setup state is read again inside because release
        // may have cleared it before the runnable runs.
        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                RunningAppsManager manager = mRunningAppsManager;
                if (!mIsSetup || manager == null) return;

                mCurrentRunningAppPackage = pkg;
                manager.updateCurrentRunningApp(pkg, isUserApp);

            }
        });
    }

    public boolean isRunning() {
        if (!mIsSetup) return false;
        return mWatcher.isRunning();
    }

    @SuppressLint("NewApi")
    public void release() {
        if (!mIsSetup) return;
        stop();

        // quitSafely lets messages that are already due finish before the looper exits; stop has
        // already removed the pending polls.
        mThread.quitSafely();
        mRunningAppsManager = null;
        mIsSetup = false;

    }


    /**
     * Takes effect at the next reschedule; a poll that is already queued keeps its old delay.
     */
    public void setWatcherRefreshDelay(long delay) {
        mWatcherRefreshDelay = delay;
    }

    public void setup(RunningAppsManager runningAppsManager) {
        // Repeat calls are ignored until release, so the first manager passed in stays in use.
        if (mIsSetup) return;

        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
        mRunningAppsManager = runningAppsManager;

        mRunningUserAppsLegacy.clear();

        mIsSetup = true;
    }

    public void start() {
        mRunningUserAppsLegacy.clear();
        mWatcher.start();

    }

    public void stop() {
        // Passing null removes every pending poll and every queued onNewAppStarted update.
        mAsyncHandler.removeCallbacksAndMessages(null);
        mWatcher.stop();
    }


    public class WatcherRunnable implements Runnable {

        boolean mIsRunning = false;

        List<String> mOldActivePackages = new ArrayList<>();


        // Returns the package most recently used within the last 10 seconds, or null.
        private String getActivePackage() {
            String currentApp = null;
            UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Looks back 10 seconds; with no usage in that window nothing is found and null is
            // returned.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,  time - 1000*10, time);
            if (appList != null && appList.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    // Keyed by last-used time, so the last key belongs to the most recent app;
                    // when two entries share a time, the later one in the list wins.
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty() ) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }

            return currentApp;
        }

        String getNewPackage(List<String> packages){
            String newPackage = "";
            for (String pkg : packages){
                if (!mOldActivePackages.contains(pkg)){
                    newPackage=pkg;
                    break;
                }
            }

            return newPackage;
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        public synchronized void run() {
            if (!mIsRunning) return;

            String foundApp = getActivePackage();
            // Only a change from the last reported package is forwarded; the stored value is
            // updated on the watcher thread, ahead of the next delayed poll.
            if (foundApp!=null && !foundApp.equals(mCurrentRunningAppPackage)){
                onNewAppStarted(foundApp, true);
            }

            if (mIsRunning)
                mAsyncHandler.postDelayed(this, mWatcherRefreshDelay);
        }

        public synchronized void start() {
            mIsRunning = true;
            // The first poll runs on the calling thread; later ones run on the watcher thread
            // through postDelayed.
            run();
        }

        public synchronized void stop() {
            // Shares a lock with run, so stop waits for a poll in progress, and any poll still
            // queued returns at its first check.
            mIsRunning = false;
            mOldActivePackages.clear();
        }

    }

}
