/*
 * Holds one app's package name, an optional database entity and a hidden flag, and derives display
 * values from them. Icon and label come through PackageHelper, and clock times come from the
 * entity's start and end timestamps. Every constructor runs init first, which takes the
 * application Context and resets the package to an empty string and the flag to false. The package
 * or entity must therefore be assigned after init, not before.
 */
package com.privenex.hiddenappsdetector.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.db.AppEntity;
import com.privenex.taflib.helpers.PackageHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppInfo {
    AppEntity mAppEntity;
    boolean mIsHidden;
    String mPackage;
    private Context mContext;

    public AppInfo() {
        init();
    }

    public AppInfo(AppEntity entity) {
        init();
        mAppEntity = entity;
        mPackage = entity.getPackage();
    }

    public AppInfo(String aPackage) {
        init();
        mPackage = aPackage;
    }

    private void init() {
        mContext = App.getContext();
        mPackage = "";
        mIsHidden = false;
    }

    public Drawable getAppIcon() {

        // Uses getPackageName, so an entity's package takes precedence here.
        return PackageHelper.getAppIcon(mContext, getPackageName());
    }

    public String getAppTitle() {
        // Reads mPackage directly, unlike getAppIcon, so it can differ from getPackageName when
        // the entity's package differs.
        return PackageHelper.getAppLabel(mContext, mPackage);
    }

    /**
     * Needs a non-null entity. Formats the end timestamp in the default time zone as 24-hour
     * HH:mm:ss, for example 13:05:09.
     */
    public String getEndDateFormatted() {
        long endDate = mAppEntity.getEndDate();
        DateFormat dtf = new SimpleDateFormat("HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(endDate);
        return dtf.format(cal.getTime());
    }

    public AppEntity getEntity() {
        return mAppEntity;
    }

    /**
     * Formats the current date at call time as dd/MM/yyyy, without reading the entity.
     */
    public String getFormattedStartDate() {
        Date today = Calendar.getInstance().getTime();

        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(today);
    }

    /**
     * Prefers the entity's package, so mPackage is used only when there is no entity or the
     * entity's package is null.
     */
    public String getPackageName() {
        if (mAppEntity != null && mAppEntity.getPackage() != null) {
            return mAppEntity.getPackage();
        }
        return mPackage;
    }

    /**
     * Needs a non-null entity.
     */
    public long getStartDate() {
        return mAppEntity.getStartDate();
    }

    public String getStartDateFormatted() {
        long startDate = mAppEntity.getStartDate();
        DateFormat dtf = new SimpleDateFormat("HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startDate);
        return dtf.format(cal.getTime());
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    public void setEntity(AppEntity entity) {
        mAppEntity = entity;
    }

    public void setHidden(boolean b) {
        mIsHidden = b;
    }
}
