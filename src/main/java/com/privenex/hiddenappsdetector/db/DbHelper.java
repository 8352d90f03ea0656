/*
 * Opens the app's SQLite database and keeps one shared helper for it, which AppDB and IgnoredAppDB
 * reach through i(). onCreate builds both tables when the database is first made, and onUpgrade
 * hands a version rise to each table's own onUpgrade. reloadInstance closes the current helper and
 * builds a fresh one, so later calls to i() get the new helper.
 */
package com.privenex.hiddenappsdetector.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privenex.hiddenappsdetector.App;

public class DbHelper extends SQLiteOpenHelper {
    public static String TAG = DbHelper.class.getSimpleName();

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new values the
     * next time the database opens.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "hiddenappsdetector";

    private static DbHelper sInstance = null;
    private Context mContext;


    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }


    /**
     * Creates the helper on first use from the context App.getContext returns; synchronized so
     * concurrent first calls share one helper.
     */
    public static synchronized DbHelper i() {
        if (sInstance == null) {
            sInstance = new DbHelper(App.getContext());
        }

        return sInstance;
    }


    /**
     * Does nothing when no helper exists yet; otherwise closes the old helper's database and
     * replaces it, with System.gc only a hint to the runtime.
     */
    public static synchronized void reloadInstance() {
        if (sInstance != null) {
            sInstance.release();
            sInstance = null;
            System.gc();
            i();
        }
    }


    /**
     * data base is created only the first time
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(AppDB.getCreateQuery());
        db.execSQL(IgnoredAppDB.getCreateQuery());
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            AppDB.onUpgrade(db, oldVersion, newVersion);
            IgnoredAppDB.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Closes the database this helper has open.
     */
    public synchronized void release() {
        close();
    }


}
