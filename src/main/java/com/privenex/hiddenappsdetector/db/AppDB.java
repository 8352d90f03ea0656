/*
 * Stores and queries rows of the App table, each holding a package name with start and end times,
 * through static methods that fetch the shared DbHelper database on every call. Rows move in and
 * out as AppEntity objects: getContentValues turns an entity into column values for insert and
 * update, and readCursor fills an entity from a cursor row. Each method logs the exceptions it
 * catches and falls back to null, false, zero, an empty list or no change. deleteOldEntries trims
 * the table by age and size, and onUpgrade is the hook DbHelper calls when the version rises.
 */
package com.privenex.hiddenappsdetector.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppDB {
    public static String TAG = AppDB.class.getSimpleName();
    private Context mContext;
    private SQLiteDatabase mDB;
    public static final String TABLE_NAME = "App";
    private static final String COL_ID     = "id";
    private static final String COL_PACKAGE = "package";
    private static final String COL_START_DATE = "startDate";
    /**
     * The stored column name is stopDate, and every insert, query and read uses that name.
     */
    private static final String COL_END_DATE = "stopDate";



    /**
     * Builds the statement DbHelper.onCreate runs; id is INTEGER PRIMARY KEY, so SQLite assigns it
     * on insert, and the end column is declared TEXT, so a long written there is kept as text and
     * read back through getLong's conversion.
     */
    public static String getCreateQuery() {
        return "CREATE TABLE " +
                TABLE_NAME +
                "("
                + COL_ID + " INTEGER PRIMARY KEY," +
                COL_PACKAGE + " TEXT," +
                COL_START_DATE + " INTEGER," +
                COL_END_DATE + " TEXT" +
                ")";
    }


    public AppDB() {}

    /**
     * Holder class: the JVM creates INSTANCE once, on the first call to i(Context), and class
     * initialization makes that creation thread safe.
     */
    private static class Loader {
        private final static AppDB INSTANCE = new AppDB();
    }

    /**
     * Returns the one shared instance after replacing its stored context with the given one; the
     * static data methods work without this instance.
     */
    public static AppDB i(Context context) {
        AppDB db = Loader.INSTANCE;
        db.setContext(context);
        return db;
    }

    public void setContext(Context context) {
        mContext = context;
    }


    /**
     * Inserts package and times and writes the new row id back into the entity;
     * SQLiteDatabase.insert returns -1 when the row is not inserted, so the entity then gets id
     * -1.
     */
    public static void add(AppEntity entity) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            long id = db.insert(TABLE_NAME, null, getContentValues(entity));
            entity.setId((int)id);
        } catch(Exception e) {
            LogHelper.logx(e);
        }
    }


    /**
     * Overwrites package and times of the row whose id equals the entity's id; if no row has that
     * id, nothing changes.
     */
    public static void update(AppEntity entity)  {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.update(TABLE_NAME, getContentValues(entity), COL_ID + " = ?",
                    new String[] { String.valueOf(entity.getId()) });
        } catch(Exception e) {
            LogHelper.logx(e);
        }
    }



   public static void delete(AppEntity entity) {
       delete(entity, true);
   }

   /**
    * Removes the row whose id equals the entity's id; the entity object itself keeps its fields.
    */
   public static void delete(AppEntity entity, boolean notify) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME, "id = ?", new String[]{String.valueOf(entity.getId())});
        } catch (Exception e) {
            LogHelper.logx(e);
        }
   }




   /**
    * Trims the table toward max rows, removing only rows whose start date is older than the
    * cutoff, oldest start date first.
    */
   public static void deleteOldEntries(int hours) {

        // The cutoff is now minus the given hours in epoch milliseconds, so startDate must hold
        // milliseconds for the comparison to mean anything.
        Calendar cal = Calendar.getInstance();
        // keep only last X hours entries
       cal.add(Calendar.HOUR, hours*-1);
        // While the table holds 12 rows or fewer, nothing is deleted, whatever the rows' age.
        int max = 12;
        int count = getCount();
        if(count <= max){
            return;
        }

        // Example: 15 rows give 3 to delete; the subquery picks at most the 3 smallest start dates
        // below the cutoff, so if only one row is older than the cutoff, only that row goes and 14
        // remain.
        int rowsToDelete = count - max;

        try {
            // The subquery's two placeholders take the cutoff first and the row limit second,
            // matching the order of the argument array below.
            String query = "select " + COL_START_DATE + " from " + TABLE_NAME + " where " + COL_START_DATE + " < ? order by " + COL_START_DATE +"  limit ?";
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            // Rows are matched by start date, not id, through the IN clause over the subquery's
            // result.
            db.delete(TABLE_NAME, COL_START_DATE + " in (" + query + ")",
                    new String[]{String.valueOf(cal.getTimeInMillis()), String.valueOf(rowsToDelete)});
        } catch (Exception e) {
            LogHelper.logx(e);
         }
    }


    public static void delete(int id) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }



   /**
    * Looks the package up first and deletes by that row's id, so one call removes only the first
    * matching row; an unknown or null package removes nothing.
    */
   public static void delete(String pack) {
       AppEntity entity = getOneByPackage(pack);
       if(entity != null) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(entity.getId())});
        } catch (Exception e) {
           LogHelper.logx(e);
       }
       }
    }


    /**
     * A null where clause deletes every row.
     */
    public static void deleteAll() {
         try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME,  null,null);
         } catch (Exception e) {
             LogHelper.logx(e);
         }
    }


    public static boolean exists(String pack) {
       return colExists(COL_PACKAGE,pack);
    }

    /**
     * The column name is joined into the SQL text while the value is bound; any matching row gives
     * true, and an exception gives false.
     */
    public static boolean colExists(String colName, String value) {
        boolean ret = false;
        try {
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, colName + "=?", new String[]{value}, null, null, null);
            if(cursor.getCount() > 0){
                ret = true;
            }
            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return ret;

    }

   /**
    * Counts by loading every row into a cursor and taking its size; a failed query gives 0.
    */
   public static int getCount() {
        int count = 0;
        try {
            String query = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return count;
    }


    /**
     * Builds one entity per row; an empty table or a failure before the first row gives an empty
     * list, and a failure mid-loop keeps the rows already read.
     */
    public static List<AppEntity> getAll() {
        List<AppEntity> entities = new ArrayList();
        try {
            String query = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    AppEntity entity = new AppEntity();
                    readCursor(cursor, entity);
                    entities.add(entity);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return entities;
    }


    /**
     * The database is fetched before the try, so an error while opening it reaches the caller
     * instead of being logged; an id with no row returns null.
     */
    public static AppEntity getOne(int id) {
        AppEntity entity = null;
        SQLiteDatabase db = DbHelper.i().getReadableDatabase();
        try {
            Cursor cursor = db.query(TABLE_NAME, null, COL_ID + "=?",
                    new String[]{id + ""}, null, null, null, null);
            if (cursor.moveToFirst()) {
                entity = new AppEntity();
                readCursor(cursor, entity);
            }
            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return entity;
    }

    /**
     * Sorts by id descending with a limit of 1, so the row with the largest id comes back, or null
     * for an empty table.
     */
    public static AppEntity getLatestApp() {
        AppEntity entity = null;
        try {
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, null, null
                    , null, null, COL_ID + " DESC", "1");
            if (cursor.moveToFirst()) {
                entity = new AppEntity();
                readCursor(cursor, entity);
            }

            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return entity;
    }

    /**
     * A null package returns null without a query, since a null selection argument cannot be
     * bound.
     */
    public static AppEntity getOneByPackage(String pack) {
        if(pack == null) {
            return null;
        }
        return getOne(COL_PACKAGE, pack);
    }

    /**
     * Returns the first row whose column equals the value, or null; as in getOne(int), the
     * database is fetched outside the try.
     */
    public static AppEntity getOne(String colName, String value) {
        AppEntity entity = null;
        SQLiteDatabase db = DbHelper.i().getReadableDatabase();
        try {
            Cursor cursor = db.query(TABLE_NAME, null, colName + "=?",
                    new String[]{value}, null, null, null, null);
            if (cursor.moveToFirst()) {
                entity = new AppEntity();
                readCursor(cursor, entity);
            }
            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return entity;
    }
    /**
     * Leaves id out, so inserts let SQLite choose it and updates never change it.
     */
    private static ContentValues getContentValues(AppEntity entity) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, entity.getPackage());
        values.put(COL_START_DATE, entity.getStartDate());
        values.put(COL_END_DATE, entity.getEndDate());

        return values;
    }

    /**
     * Finds columns by name, so any cursor holding all four columns works, whatever their order.
     */
    private static void readCursor(Cursor cursor,AppEntity entity){
        entity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        entity.setPackage((cursor.getString(cursor.getColumnIndex(COL_PACKAGE))));
        entity.setStartDate((cursor.getLong(cursor.getColumnIndex(COL_START_DATE))));
        entity.setEndDate((cursor.getLong(cursor.getColumnIndex(COL_END_DATE))));

    }

    public static String[] getColumns() {
        return new String[] {COL_ID, COL_PACKAGE,COL_START_DATE, COL_END_DATE };
    }
    public static String getTableName() {
        return TABLE_NAME;
    }


    /**
     * Called by DbHelper.onUpgrade when the version rises; it leaves the table as it is.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
