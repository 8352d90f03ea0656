/*
 * Detects the foreground package by polling usage stats on a private HandlerThread and forwards
 * each change to a RunningAppsManager. setup creates the thread, the handler and the manager link,
 * and must precede start and stop, which use that handler. release stops polling, quits the thread
 * and allows setup again. Each poll picks the package with the newest last-used time in the last
 * ten seconds. When it differs from the one last forwarded, the poll calls the manager's boolean
 * updateCurrentRunningApp with isActivity true and reschedules itself every mWatcherRefreshDelay
 * milliseconds until stopped.
 */
package com.privenex.taflib.managers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.Gtaf;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RunningAppsWatcher {
    public static String TAG = "RunningAppsWatcher";
    /**
     * Poll period in milliseconds.
     */
    private static int WATCHER_REFRESH_DELAY = 500;

    /**
     * Last package forwarded to the manager; it starts as "" so the first poll that finds a
     * package forwards it.
     */
    private String mCurrentRunningAppPackage;
    RunningAppsManager mRunningAppsManager;
    private WatcherRunnable mWatcher;
    private boolean mIsSetup = false;
    /**
     * Read once when the singleton is built on the first call to i(), so Gtaf must already hold a
     * context by then.
     */
    private Context mContext = Gtaf.getContext();
    private Handler mAsyncHandler;
    private HandlerThread mThread;
    long mWatcherRefreshDelay = WATCHER_REFRESH_DELAY;


    public class WatcherRunnable implements Runnable {

        boolean mIsRunning = false;
        List<String> mOldActivePackages = new CopyOnWriteArrayList<>();

        private String getActivePackage(){

            UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // We get usage stats for the last 10 seconds
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000*10, time);
            // Sort the stats by the last time used
            if(stats != null && stats.size()>0) {
                // Keyed by last-used time, so entries with equal times overwrite each other and
                // the one iterated last wins. lastKey then gives the newest: times 100 and 250
                // pick the package used at 250.
                TreeMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if(mySortedMap != null && !mySortedMap.isEmpty()) {
                    String recentPackage = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    return recentPackage;
                }
            }
            // null when no stats come back, which run treats as no change.
            return null;

    }

        private String getActivePackageCompat() {
            final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            return runningTaskInfos.get(0).topActivity.getPackageName();
        }

        /**
         * Returns the first package not in mOldActivePackages, or "" when all are known; e.g. old
         * [A] and new [A, B] give B.
         */
        String getNewPackage(List<String> newPackages){
            for(String pkg:newPackages){
                if(! mOldActivePackages.contains(pkg)){
                    return pkg;
                }
            }
            return "";
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        public void run() {
            // The first call comes from start on the caller's thread; later calls run on the
            // handler thread.
            if (mIsRunning) {
                String newRunningPackage = getActivePackage();

                if(newRunningPackage != null){
                    if( ! newRunningPackage.equals(mCurrentRunningAppPackage)) {
                        onNewAppStarted(newRunningPackage, true);
                    }
                }

                // Checked again so that a stop arriving during this poll keeps the runnable from
                // being rescheduled.
                if (mIsRunning) {
                    mAsyncHandler.postDelayed(this, mWatcherRefreshDelay);
                }

            }
        }

        public void start() {
            mIsRunning = true;
            this.run();
        }

        public void stop() {
            mIsRunning = false;
            mOldActivePackages.clear();
        }
    }

    private void onNewAppStarted(String packageName, boolean isActivity) {
        mCurrentRunningAppPackage = packageName;
        mRunningAppsManager.updateCurrentRunningApp(packageName, isActivity);
    }


    //------------------------------------------------------------------
    //                                              Constructor
    private static class Loader {
        private static final RunningAppsWatcher INSTANCE = new RunningAppsWatcher();
    }

    public static RunningAppsWatcher i() {
        return RunningAppsWatcher.Loader.INSTANCE;
    }

    private RunningAppsWatcher() {
        mCurrentRunningAppPackage = "";
        mWatcher = new WatcherRunnable();
    }


    //------------------------------------------------------------------
    //                                              api
    public boolean isRunning() {

        // Before setup there is no handler, so polling cannot be running.
        if(! mIsSetup)
            return false;

        return mWatcher.isRunning();
    }

    @SuppressLint("NewApi")
    public void release() {
        if(! mIsSetup)
            return;

        stop();
        // quitSafely lets messages already due finish before the looper ends; stop above has
        // already removed queued polls.
        mThread.quitSafely();
        mRunningAppsManager = null;
        mIsSetup = false;
    }

    public void setWatcherRefreshDelay(long delay){
        mWatcherRefreshDelay = delay;
    }

    /**
     * Repeated calls are ignored until release, so a second call cannot swap the manager.
     */
    public void setup( RunningAppsManager runningAppsManager) {
        if(mIsSetup){
            return;
        }

        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
        mRunningAppsManager = runningAppsManager;
        mIsSetup = true;

    }

    /**
     * Runs the first poll synchronously on the calling thread.
     */
    public void start() {
        mWatcher.start();
    }

    public void stop() {

        // Drops any poll already queued on the handler thread.
        mAsyncHandler.removeCallbacksAndMessages(null);
        mWatcher.stop();
    }

}
