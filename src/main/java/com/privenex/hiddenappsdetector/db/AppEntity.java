/*
 * Holds one row's data as a plain mutable object shared by AppDB and IgnoredAppDB; the ignored-app
 * table stores only id and package, so its entities keep zero times.
 */
package com.privenex.hiddenappsdetector.db;

import com.privenex.taflib.helpers.LogHelper;

public class AppEntity implements Cloneable {
    public static String TAG = AppEntity.class.getSimpleName();
    /**
     * Stays 0 until set, either from a cursor row or from the id an insert returns.
     */
    private int mId ;
    private String mPackage ;
    private long mStartDate ;
    private long mEndDate ;


    public AppEntity()  {
        init();
     }

    public AppEntity(String pack )  {
        init();
        mPackage = pack;
     }

    /**
     * Starts every entity with an empty package and zero times; the one-argument constructor then
     * replaces the package.
     */
    private void init(){
        mPackage = "";
        mStartDate = 0;
        mEndDate = 0;
    }


    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String  getPackage() {
        return mPackage;
    }

    public void setPackage(String pack) {
        this.mPackage = pack;
    }


    public long getStartDate() {
        return mStartDate;
    }

    public void setStartDate(long date) {
        mStartDate = date;
    }

    public long getEndDate() {
        return mEndDate;
    }

    public void setEndDate(long date) {
        mEndDate = date;
    }

    /**
     * Copies the fields shallowly through Object.clone; if that throws, the exception is logged
     * and this same object is returned instead of a copy.
     */
    @Override
    public AppEntity clone() {
        AppEntity clone = this;
        try {
            clone = (AppEntity) super.clone();

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return clone;
    }

}
