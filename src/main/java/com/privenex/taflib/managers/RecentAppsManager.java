/*
 * Keeps an ordered list of recently seen packages and a cursor (the running app) into it, so
 * callers can cycle forward and backward through recent apps. Running-app events from
 * RunningAppsManager arrive through onRunningAppChanged. Each event is inserted just after the
 * current cursor and then becomes the cursor. getNextApp and getPreviousApp only peek, while the
 * moveTo methods also shift the cursor. start must run first, since the Context it stores is
 * passed to every PackageHelper check.
 */
package com.privenex.taflib.managers;

import android.content.Context;

import com.privenex.taflib.helpers.PackageHelper;

import java.util.concurrent.CopyOnWriteArrayList;

public class RecentAppsManager  implements RunningAppsManager.RunningAppsListener{
    public static String TAG = "RecentAppsManager";
    private static int RECENT_APPS_LIST_SIZE = 8;

    private int mMaxRecentApps = RECENT_APPS_LIST_SIZE;

    /**
     * Cursor into mRecentApps, set by addApp and by the moveTo methods.
     */
    private String mRunningApp;
    private Context mContext;
    private CopyOnWriteArrayList<String> mRecentApps = new CopyOnWriteArrayList<>();


    //------------------------------------------------------------------
    //                                                      Constructor
    private static class Loader {
        private static final RecentAppsManager INSTANCE = new RecentAppsManager();
    }

    public RecentAppsManager(){
        loadDefault();
    }

    public static RecentAppsManager i() {
        return RecentAppsManager.Loader.INSTANCE;
    }


    //------------------------------------------------------------------
    //                                          setup / lifecycle
    void loadDefault(){
        mRunningApp = "";
    }

    public void start(Context context) {
        mContext=context;
        mRecentApps.clear();
    }

    public void stop(){
    }


    //------------------------------------------------------------------
    //                                              api
    public void clear(){
        mRecentApps.clear();
    }

    /**
     * Wraps around: from the last index it returns index 0, and when the cursor is not in the list
     * indexOf gives -1, so the first entry is returned. Example with [A, L, B] where L is a
     * launcher: cursor A gives index 1 = L, which is skipped to B, and cursor B wraps to A. With
     * an empty list the cursor itself comes back.
     */
    public String getNextApp() {
        String startRunningApp = mRunningApp;

        if(mRecentApps.size()>0) {
            int newPos = mRecentApps.indexOf(mRunningApp);

            if (++newPos >= mRecentApps.size())
                newPos = 0;

            String nextApp = mRecentApps.get(newPos);
            // don't return the launcher if there are more than one app.
            if (PackageHelper.isLauncher(mContext, nextApp) && mRecentApps.size() > 1) {
                if (++newPos >= mRecentApps.size())
                    newPos = 0;
                nextApp = mRecentApps.get(newPos);
            }

            return nextApp;
        }
        return startRunningApp;
    }

    /**
     * Mirror of getNextApp: a cursor at index 0, or one missing from the list (-1 then -2), wraps
     * to the last entry, and a launcher is skipped once more when the list has several entries.
     */
    public String getPreviousApp(){
        String startRunningApp = mRunningApp;

        if(mRecentApps.size()>0) {
            int newPos = mRecentApps.indexOf(mRunningApp);
            if (--newPos < 0)
                newPos = mRecentApps.size() - 1;

            String prevApp = mRecentApps.get(newPos);

            // don't return the launcher if there are more than one app.
            if (PackageHelper.isLauncher(mContext, prevApp) && mRecentApps.size() > 1) {
                if (--newPos < 0)
                    newPos = mRecentApps.size() - 1;
                prevApp = mRecentApps.get(newPos);
            }

            return prevApp;
        }
        return startRunningApp;
    }

    /**
     * Unlike getNextApp, this commits the result as the new cursor, so repeated calls walk the
     * ring.
     */
    public String moveToNextApp(){
        mRunningApp = getNextApp();
        return mRunningApp;
    }

    public String moveToPreviousApp(){
        mRunningApp = getPreviousApp();
        return mRunningApp;
    }

    private void addApp(String app, boolean isLauncher){

        // Packages that PackageHelper treats as neither launchable nor a launcher are dropped
        // without moving the cursor.
        boolean isLaunchableApp = PackageHelper.isLaunchable(mContext, app) || PackageHelper.isLauncher(mContext, app);
        if(! isLaunchableApp){
            return;
        }


        // A package already in the list keeps its position and only becomes the cursor below.
        if(! mRecentApps.contains(app)){
            // if previous app was a launcher, we ignore it
            int newPos = 0;
            // When the cursor is a launcher, the new app goes after the entry getPreviousApp
            // gives, so it does not land right behind the launcher. An anchor missing from the
            // list yields -1 and inserts at the front.
            if(PackageHelper.isLauncher(mContext, mRunningApp) ){
                newPos = mRecentApps.indexOf(getPreviousApp());
            }else{
                newPos = mRecentApps.indexOf(mRunningApp);
            }
            // adds to list at pos+1
            mRecentApps.add(newPos+1, app);
        }

        // Checked for equality only, after the insert: e.g. reaching 8 entries drops the one at
        // index 0, leaving 7.
        if(mRecentApps.size() == mMaxRecentApps  ){
            mRecentApps.remove(0);
        }

        mRunningApp = app;

    }

    //------------------------------------------------------------------
    //                                          listeners
    @Override
    public void onClassNameChanged(String className) {

    }

    @Override
    public void onRunningAppChanged(String app, boolean isActivity) {
        addApp(app, isActivity);
    }

}
