/*
 * Opens the app's SQLite database, which SQLiteAssetHelper supplies from the bundled "top.sqlite"
 * asset at schema version 3. It caches a readable and a writable handle, and close shuts both.
 */
package com.dalsanex.boxtop.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class SQLiteHelper extends SQLiteAssetHelper {

	private static final String DATABASE_NAME = "top.sqlite";
	private static final int DATABASE_VERSION = 3;

	private SQLiteDatabase dbReadable;
	private SQLiteDatabase dbWritable;

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
    public SQLiteDatabase getWritableDb(){
    	// Reopens only when no handle is cached or the cached one was closed, so repeated calls
    	// share one connection.
    	if (dbWritable == null || !dbWritable.isOpen() ){
        	dbWritable = getWritableDatabase();
    	}
        return dbWritable;
    }
    
    public SQLiteDatabase getReadableDb(){
    	if (dbReadable== null || !dbReadable.isOpen() ){
        	dbReadable = getReadableDatabase();
    	}
        return dbReadable;
    }

	@Override
	public synchronized void close() {

		if ((dbReadable != null)  && (dbReadable.isOpen())) dbReadable.close();
		if ((dbWritable != null)  && (dbWritable.isOpen())) dbWritable.close();
		super.close();
	}

}
