package com.soldalix.android.androidcommon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A SQLite database in a file that the subclass names; the reads and writes the app's
 * controllers run on it. Each returns null or 0 while no database is open.
 */
public abstract class DBSupport {
    /**
     * The caller's Context, kept as given; it may be an activity.
     */
    protected Context context;
    protected SQLiteDatabase sql;

    public DBSupport(Context context) {
        this.context = context;
    }

    public abstract String getDatabasePath();

    /** Opens the file at getDatabasePath(), creating it and its folder if missing. */
    public void open() {
        File file = new File(getDatabasePath());
        // Creates the folder first, because openOrCreateDatabase fails when the parent directory
        // is missing.
        file.getParentFile().mkdirs();
        sql = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    /**
     * Each call must be matched by one endWrite on the same thread.
     */
    public void beginWrite() {
        sql.beginTransaction();
    }

    public void endWrite() {
        // The transaction is always marked successful, so every write since beginWrite is
        // committed.
        sql.setTransactionSuccessful();
        sql.endTransaction();
    }

    public Cursor rawQuery(String query, String[] args) {
        return sql != null ? sql.rawQuery(query, args) : null;
    }

    public void execSQL(String statement, Object[] args) {
        sql.execSQL(statement, args);
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the row.
     */
    public long insert(String table, ContentValues values) {
        return sql != null ? sql.insert(table, null, values) : 0;
    }

    /**
     * Removes a row that clashes on a unique key before inserting.
     */
    public long replace(String table, ContentValues values) {
        return sql != null ? sql.replace(table, null, values) : 0;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return sql != null ? sql.update(table, values, whereClause, whereArgs) : 0;
    }
}
