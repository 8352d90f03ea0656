/*
 * Loads the stored app records in the background and drops rows for packages that are no longer
 * installed. It skips ignored packages, flags each remaining app as hidden or not, and hands the
 * newest-first list to a listener on the main thread. Before reading, it prunes old rows and
 * closes the latest record if its end date is still 0 by stamping it with the current time.
 */
package com.privenex.hiddenappsdetector.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.db.AppDB;
import com.privenex.hiddenappsdetector.db.AppEntity;
import com.privenex.hiddenappsdetector.db.IgnoredAppDB;
import com.privenex.hiddenappsdetector.model.AppInfo;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadAppsTask extends AsyncTask<Void, Void, List<AppInfo>> {

    /**
     * The arguments are swapped so larger start dates come first: for entries starting at 100 and
     * 200, compare(first, second) returns Long.compare(200, 100) = 1, so the 100 entry sorts after
     * the 200 one.
     */
    public static final Comparator<AppInfo> APP_TIME_DESC_COMPARATOR = new Comparator<AppInfo>() {
        @Override
        public int compare(AppInfo entry1, AppInfo entry2) {
            return Long.compare(entry2.getStartDate(), entry1.getStartDate());
        }
    };

    Handler mHandler;
    Context mContext;
    List<String> apps;
    List<AppInfo> entries;
    Listener mListener;

    public ReadAppsTask(Context context, Handler handler) {
        mHandler = handler;
        apps = new ArrayList<>();
        entries = new ArrayList<>();

        mContext = context;
    }


    public static List<AppInfo> sortEntriesByTimeDesc(List<AppInfo> entries) {
        // Sorts the given list in place and returns that same list, not a copy.
        Collections.sort(entries, APP_TIME_DESC_COMPARATOR);
        return entries;
    }


    @Override
    protected List<AppInfo> doInBackground(Void... params) {
        if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());


        AppDB.deleteOldEntries(12) ;
        AppEntity latest = AppDB.getLatestApp();
        if (latest!=null && latest.getEndDate()==0){
            latest.setEndDate(System.currentTimeMillis());
            AppDB.update(latest);
        }

        List<String> ignoredPackages = IgnoredAppDB.getAllPackages();
        List<AppEntity> appEntities = AppDB.getAll();
        for (AppEntity appEntity : appEntities){

            // Rows for uninstalled packages are deleted from the database as well as left out of
            // the result.
            if (PackageHelper.isPackageInstalled(App.getContext(), appEntity.getPackage())==false){
                AppDB.delete(appEntity);
                continue;
            }
            if (ignoredPackages.contains(appEntity.getPackage())) continue;

            AppInfo appInfo = new AppInfo(appEntity);
            // Hidden is judged live from the package manager for each row, not read from the
            // stored entity.
            appInfo.setHidden(ScanManager.isHidden(mContext,appEntity.getPackage() ));
            entries.add(appInfo);

        }



        return sortEntriesByTimeDesc(entries);
    }


    @Override
    protected void onPostExecute(List<AppInfo> list) {
        // Runs on the main thread; nothing is delivered if no listener was set before the task
        // finished.
        if (list!=null)
            if (mListener!=null) mListener.onReadAppsCompleted(list);
    }

    public void setListener(Listener listener){
        mListener = listener;
    }

    public interface Listener {
        void onReadAppsCompleted(List<AppInfo> list);
    }
}
