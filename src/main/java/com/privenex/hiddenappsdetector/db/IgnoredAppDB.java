/*
 * Keeps the list of ignored package names in the IgnoredApp table, using AppEntity objects of
 * which only id and package are stored. As in AppDB, every method is static, fetches the shared
 * DbHelper database per call, and logs caught exceptions, falling back to null, false, zero, an
 * empty list or no change. getContentValues and readCursor map between entities and the two
 * columns, and getAllPackages flattens the rows into plain package names.
 */
package com.privenex.hiddenappsdetector.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class IgnoredAppDB {
    public static String TAG = IgnoredAppDB.class.getSimpleName();
    private Context mContext;
    private SQLiteDatabase mDB;
    public static final String TABLE_NAME = "IgnoredApp";
    private static final String COL_ID     = "id";
    private static final String COL_PACKAGE = "package";



    /**
     * Statement run by DbHelper.onCreate; id is INTEGER PRIMARY KEY, so SQLite assigns it on
     * insert, and package has no unique constraint.
     */
    public static String getCreateQuery() {
        return "CREATE TABLE " +
                TABLE_NAME +
                "("
                + COL_ID + " INTEGER PRIMARY KEY," +
                COL_PACKAGE + " TEXT" +
                ")";
    }


    public IgnoredAppDB() {}

    /**
     * Holder class giving one lazily created instance on the first i(Context) call.
     */
    private static class Loader {
        private final static IgnoredAppDB INSTANCE = new IgnoredAppDB();
    }

    /**
     * Returns that shared instance after replacing its stored context; the static methods work
     * without it.
     */
    public static IgnoredAppDB i(Context context) {
        IgnoredAppDB db = Loader.INSTANCE;
        db.setContext(context);
        return db;
    }

    public void setContext(Context context) {
        mContext = context;
    }


    /**
     * Stores only the entity's package and writes the new row id, or -1 when the insert fails,
     * back into the entity.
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
     * Wraps the package in a new AppEntity and inserts it; nothing checks exists first, so adding
     * one package twice makes two rows.
     */
    public static void add(String pack) {
        try {
            AppEntity entity = new AppEntity(pack);
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            long id = db.insert(TABLE_NAME, null, getContentValues(entity));
            entity.setId((int) id);
        } catch(Exception e) {
            LogHelper.logx(e);
        }
    }



   public static void delete(AppEntity entity) {
       delete(entity, true);
   }

   /**
    * Deletes the row whose id equals the entity's id.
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
    * Finds the first row with this package and deletes it by id; with duplicate rows one call
    * removes only one, and an unknown or null package removes nothing.
    */
   public static void delete(String pack) {
        AppEntity entity = getOneByPackage(pack);
        if(entity != null ) {
        try {
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(entity.getId())});
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        }
    }


    /**
     * A null where clause empties the whole table.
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
     * Binds the value but joins the column name into the SQL; true when at least one row matches,
     * false when none match or the query throws.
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
    * Counts by loading all rows into a cursor; 0 when the query fails.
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
     * Builds one entity per row, with zero times since this table has none; an empty table or an
     * early failure gives an empty list.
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
     * Maps getAll's entities to their package names in the same order, so duplicate rows give
     * duplicate names and a failed read gives an empty list.
     */
    public static List<String> getAllPackages() {
        List<AppEntity> entities = IgnoredAppDB.getAll();
        List<String> packages = new ArrayList<String>();
        for(int i=0; i<entities.size();i++) {
            AppEntity entity = entities.get(i);
            packages.add(entity.getPackage());
        }
        return packages;
    }
    /**
     * The database is fetched before the try, so an error there reaches the caller; an id with no
     * row returns null.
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
     * A null package returns null at once, since a null selection argument cannot be bound.
     */
    public static AppEntity getOneByPackage(String pack) {
        if(pack == null) {
            return null;
        }
        return getOne(COL_PACKAGE, pack);
    }

    /**
     * Returns the first row whose named column equals the value, or null.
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
     * Only the package goes in, so inserts leave the id to SQLite and updates change the package
     * alone.
     */
    private static ContentValues getContentValues(AppEntity entity) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, entity.getPackage());

        return values;
    }

    /**
     * Reads id and package by column name; start and end keep whatever the entity already holds.
     */
    private static void readCursor(Cursor cursor,AppEntity entity){
        entity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        entity.setPackage((cursor.getString(cursor.getColumnIndex(COL_PACKAGE))));

    }

    public static String[] getColumns() {
        return new String[] {COL_ID, COL_PACKAGE };
    }
    public static String getTableName() {
        return TABLE_NAME;
    }


    /**
     * Rewrites the package of the row with the entity's id; an id with no row changes nothing.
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


    /**
     * Called by DbHelper.onUpgrade when the version rises; it leaves the table unchanged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
