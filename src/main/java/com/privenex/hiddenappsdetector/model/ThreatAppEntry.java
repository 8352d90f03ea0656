/*
 * Issue row for one suspicious installed package at WARNING level. Label and icon come from
 * PackageHelper for that package, and a tap launches it only when PackageHelper reports it
 * launchable. Both resolve and showInfo open its system app-info page, and ignore records the
 * package in IgnoredAppDB.
 */
package com.privenex.hiddenappsdetector.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.db.IgnoredAppDB;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.PackageHelper;

public class ThreatAppEntry extends IssueEntry {
    public static String TAG = ThreatAppEntry.class.getSimpleName();

    String mApp;

    public ThreatAppEntry(Context context, String app) {
        super(context);
        mApp = app;
    }

    @Override
    public boolean canShowMoreInfo() {
        return false;
    }

    @Override
    public String getDescription() {
       // The description shows the app's label, while the title is the fixed suspicious-app
       // string.
       return  PackageHelper.getAppLabel(getContext(), mApp);
    }

    @Override
    public Drawable getIcon() {
        return PackageHelper.getAppIcon(getContext(), mApp);
    }

    @Override
    public IssueLevel getLevel() {
        return IssueLevel.WARNING;
    }


    @Override
    public String getResolveLabel() {
        return  getContext().getResources().getString(R.string.more_info);
    }

    @Override
    public String getTitle() {
        return  getContext().getResources().getString(R.string.suspicious_app);
    }

    @Override
    public void ignore() {
        IgnoredAppDB.add(mApp);
    }

    @Override
    public boolean isContentClickable() {
        // Decides whether onContentClicked should be offered, based on whether the package can be
        // launched.
        return PackageHelper.isLaunchable(getContext(), mApp);
    }

    @Override
    public void onContentClicked() {
        IntentHelper.launchApp(getContext(), mApp);
    }

    @Override
    public void onViewed() {
    }

    /**
     * Opens the app-info page and returns false right away, since the outcome of the user's action
     * is not known here.
     */
    @Override
    public boolean resolve() {
        IntentHelper.showAppInfoPage(getContext(), mApp);
        return false;
    }

    @Override
    public void showInfo() {
        IntentHelper.showAppInfoPage(getContext(), mApp);
    }
}
