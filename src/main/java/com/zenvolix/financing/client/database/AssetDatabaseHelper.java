/*
 * Opens an SQLite database that ships as an app asset. The first time either open method finds no
 * database file, it lets the base helper create an empty one, closes it, overwrites it with the
 * asset, and then opens it again. The constructor works out where that file lives, and both open
 * methods check for it before delegating.
 */
package com.zenvolix.financing.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetDatabaseHelper extends SQLiteOpenHelper
{
    Context context;
    String databaseName;
    private String databasesDir = null;
    File databaseFile;

    public AssetDatabaseHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        databaseName = name;

        databasesDir = context.getFilesDir().getAbsolutePath();
        // Derives the database directory by text replacement, so a path ending in /files ends in
        // /databases; String.replace changes every occurrence of "files" in the path, not only the
        // last segment.
        databasesDir =databasesDir.replace("files", "databases");
        databaseFile = new File(databasesDir+ File.separator +name);
    }

    @Override
    synchronized public SQLiteDatabase getWritableDatabase()
    {
        // Both open methods lock the helper, so the existence check, the copy and the reopen run
        // as one step and two threads cannot both copy. Closing the empty database first means no
        // open handle is left on the file being overwritten.
        if(!databaseFile.exists())
        {
            SQLiteDatabase db = super.getWritableDatabase();
            Log.d("database","path:"+db.getPath());
            db.close();
            copyDatabaseFromAssets(db.getPath());
        }
        return super.getWritableDatabase();
    }

    @Override
    synchronized public SQLiteDatabase getReadableDatabase()
    {
        if(!databaseFile.exists())
        {
            SQLiteDatabase db = super.getReadableDatabase();
            db.close();
            copyDatabaseFromAssets(db.getPath());
        }
        return super.getReadableDatabase();
    }

    /**
     * Empty because the tables come from the copied asset, not from code.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

    }


    // Overwrites the database file at the given path with the bundled asset of the same name
    private void copyDatabaseFromAssets(String path)  {
        try
        {
            InputStream is = context.getAssets().open(databaseName);
            OutputStream os = new FileOutputStream(path,false);

            byte[] buffer = new byte[1024];
            int count = 0;

            // read returns -1 at the end of the stream, which ends the loop.
            while((count = is.read(buffer)) > 0){
                os.write(buffer, 0, count);
            }

            os.flush();
            os.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Removing the half-written file lets a later open find no file and try the copy
            // again.
            SQLiteDatabase.deleteDatabase(new File(path));
            throw new RuntimeException("Could not copy database from assets", e);
        }
    }
}
