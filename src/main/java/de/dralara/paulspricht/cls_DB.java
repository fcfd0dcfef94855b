/*
 * Keeps one static SQLiteDatabase behind a reference count guarded by the class lock. Every OpenDB
 * must be matched by one CloseDB: the first open creates the folder and the file if needed, and
 * the last close shuts the handle. The query, update and delete helpers act on that shared handle,
 * so each needs an open call before it; fRemoveTyp shows the full open, work, close sequence.
 */
package de.dralara.paulspricht;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Access to the SQLite file of the app. All instances share one connection, which stays open while
 * any of them is open, so that nested opens and worker threads do not lock each other out.
 */
public class cls_DB {
    private static SQLiteDatabase mDB = null;
    private static int mOpenCount = 0;

    public String mFullFilename;
    private Context mContext;

    cls_DB(String sFilename) {
        mFullFilename = clsGlobals.context.getDatabasePath(sFilename).getPath();
    }

    public void OpenDB(Context context) {
        mContext = context;
        synchronized (cls_DB.class) {
            // Post-increment: only the call that lifts the count from 0 to 1 opens the file; a
            // nested open lifts it from 1 to 2 and reuses mDB.
            if (mOpenCount++ == 0) {
                new File(mFullFilename).getParentFile().mkdirs();
                mDB = SQLiteDatabase.openOrCreateDatabase(mFullFilename, null);
            }
        }
    }

    public void CloseDB() {
        synchronized (cls_DB.class) {
            // Pre-decrement: only the close that brings the count from 1 to 0 releases the handle,
            // and earlier closes just count down.
            if (--mOpenCount == 0) {
                mDB.close();
                mDB = null;
            }
        }
    }

    public Context getContext() {
        return mContext;
    }

    // Legt die Tabellen einer neuen Datei an
    public void RebuildDB() {
        clsDBJSON.fCreateJSONTable();
    }

    public void execSQL(String SQL) {
        mDB.execSQL(SQL);
    }

    public Cursor rawQuery(String SQL, String[] selectionArgs) {
        return mDB.rawQuery(SQL, selectionArgs);
    }

    public boolean TableExists(String sTable) {
        // Any catalogue row with that table name means the table exists; the name is bound as a
        // parameter.
        Cursor c = mDB.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{sTable});
        boolean b = c.getCount() > 0;
        c.close();
        return b;
    }

    public int Update(String sTable, ContentValues values, String sWhere) {
        return mDB.update(sTable, values, sWhere, null);
    }

    public int Delete(String sTable, String sWhere) {
        return mDB.delete(sTable, sWhere, null);
    }

    public static String fDateToSQLite(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String DateToSQLite_T(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static void fRemoveTyp(Context context, String sTyp) {
        cls_DB DB = new cls_DB(cls_Const.C_DBFilename);
        DB.OpenDB(context);
        mDB.delete(clsDBJSON.mTablename, "Typ=?", new String[]{sTyp});
        DB.CloseDB();
    }
}
