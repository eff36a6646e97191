/*
 * Content provider that keeps package names plus an extra text column in one SQLite table, served
 * at the ignores URIs. insert adds rows, while update and delete match the package column with
 * LIKE against selectionArgs[0]. getAllIgnoreApps and getAllIgnorePackages read through an
 * activity's managedQuery into list fields that are cleared and reused on each call. The database
 * opens at the first read or write, not in onCreate.
 */
package com.android.silence.provider;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.android.silence.entity.MyApplicationInfo;
import com.android.silence.provider.IgnoreApp.IgnoreColumns;

import java.util.ArrayList;
import java.util.List;

public class IgnoreAppProvider extends ContentProvider {
	
	private static final String DATABASE_NAME = "database_ignore";
	/**
	 * A higher number makes onUpgrade drop the table, losing every stored row.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String TABLE_NAME = "ignores";
	private static final int IGNORES = 1;
	private static final int IGNORE_ID = 2;
	/**
	 * .../ignores maps to IGNORES (1) and .../ignores/<digits> maps to IGNORE_ID (2). Other URIs
	 * give NO_MATCH.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Returned by getAllIgnorePackages and cleared on each call, so an earlier caller's list
	 * changes too.
	 */
	private List<String> mIgnorePackages;
	/**
	 * Returned by getAllIgnoreApps and likewise cleared and refilled on each call.
	 */
	private List<MyApplicationInfo> mApplications;
	static {
		sUriMatcher.addURI(IgnoreApp.AUTHORITY, "ignores", IGNORES);
		sUriMatcher.addURI(IgnoreApp.AUTHORITY, "ignores/#", IGNORE_ID);
	}

	/**
	 * Creates the ignores table on first open and recreates it empty on a version change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			Log.i("silence", "DATABASE_VERSION=" + DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("silence", "onCreate(SQLiteDatabase db)");
			// Builds CREATE TABLE ignores (_id INTEGER PRIMARY KEY,package TEXT,expand TEXT);
			StringBuilder sql= new StringBuilder();
			sql.append("CREATE TABLE ");
			sql.append(TABLE_NAME);
			sql.append(" (");
			sql.append(IgnoreColumns._ID);
			sql.append(" INTEGER PRIMARY KEY,");
			sql.append(IgnoreColumns.PACKAGE);
			sql.append(" TEXT,");
			sql.append(IgnoreColumns.EXPAND);
			sql.append(" TEXT");
			sql.append(");");
			Log.i("silence", "sql=" + sql.toString());
			db.execSQL(sql.toString());
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("silence", " onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)="+newVersion);
			// Existing rows are discarded rather than carried over.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Only builds the helper; no database access happens here.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The uri and selection play no part, and selectionArgs must hold at least one element.
		// Because of LIKE, a value with % or _ can remove several packages at once.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Always deletes by package name, whatever the URI
		int count = db.delete(TABLE_NAME, IgnoreColumns.PACKAGE
				+" like ?", new String[] { String.valueOf(selectionArgs[0]) });
		return count;

	}

	@Override
	public String getType(Uri uri) {
		 String type;
	        // .../ignores/4 gives the item type, .../ignores the directory type, and anything else
	        // throws.
	        switch (sUriMatcher.match(uri)) {
	            case IGNORE_ID:
	                type = IgnoreColumns.CONTENT_ITEM_TYPE;
	                break;
	            case IGNORES:
	                type = IgnoreColumns.CONTENT_TYPE;
	                break;
	            default:
	                throw new IllegalArgumentException("Unknown URI " + uri);
	        }
	        return type;
	}
	
	/**
	 * Makes one entry per row holding only the package name, so processName stays null. Entries
	 * compare equal by package alone.
	 */
	public List<MyApplicationInfo> getAllIgnoreApps(Activity activity,Uri uri){
		if(mApplications==null){
			mApplications=new ArrayList<MyApplicationInfo>();
		}
		mApplications.clear();
		// The activity manages this cursor's life, so it is not closed here.
		Cursor cursor=activity.managedQuery(uri, null, null, null, null);
		if(cursor!=null){
			// An empty cursor makes moveToFirst return false and the list stays empty.
			boolean hasRecord=cursor.moveToFirst();
			String packageName=null;
			while(hasRecord){
				// The package column must be in the result; a missing column gives index -1 and
				// getString throws.
				packageName=cursor.getString(cursor.getColumnIndex(IgnoreColumns.PACKAGE));
				MyApplicationInfo app=new MyApplicationInfo(packageName);
				mApplications.add(app);
				hasRecord=cursor.moveToNext();
			}
		}
		return mApplications;
	}
	
	/**
	 * Returns the package column of every row, in cursor order, with duplicates kept.
	 */
	public List<String> getAllIgnorePackages(Activity activity,Uri uri){
		if(mIgnorePackages==null){
			mIgnorePackages=new ArrayList<String>();
		}
		mIgnorePackages.clear();
		Cursor cursor=activity.managedQuery(uri, null, null, null, null);
		if(cursor!=null){
			boolean hasRecord=cursor.moveToFirst();
			String packageName=null;
			while(hasRecord){
				packageName=cursor.getString(cursor.getColumnIndex(IgnoreColumns.PACKAGE));
				mIgnorePackages.add(packageName);
				hasRecord=cursor.moveToNext();
			}
		}
		return mIgnorePackages;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Inserts are allowed only on .../ignores; an item URI throws.
		if (sUriMatcher.match(uri) != IGNORES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;
		if (initialValues != null) {
			// Works on a copy so the defaults below do not alter the caller's values.
			values = new ContentValues(initialValues);

		} else {
			values = new ContentValues();
		}
		// Absent columns are stored as empty strings.
		if (values.containsKey(IgnoreColumns.PACKAGE) == false) {
			values.put(IgnoreColumns.PACKAGE, "");
		}
		if (values.containsKey(IgnoreColumns.EXPAND) == false) {
			values.put(IgnoreColumns.EXPAND, "");
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// insert gives -1 on failure; a positive id means the row was stored, e.g. id 2 yields
		// .../ignores/2.
		long rowId = db
				.insert(TABLE_NAME, IgnoreColumns.PACKAGE, values);
		if (rowId > 0) {
			return ContentUris.withAppendedId(
					IgnoreApp.IgnoreColumns.CONTENT_URI, rowId);
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    switch (sUriMatcher.match(uri)) {
	        case IGNORES:
	            qb.setTables(TABLE_NAME);
	            break;
	        case IGNORE_ID:
	            qb.setTables(TABLE_NAME);
	            // Segment 1 is the numeric id, so .../ignores/4 adds _id=4 to the WHERE clause.
	            qb.appendWhere(IgnoreColumns._ID + "=" + uri.getPathSegments().get(1));
	            break;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	    }

	    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	    Cursor c = qb.query(
	            db,            // The database to query
	            projection,    // The columns to return from the query
	            selection,     // The columns for the where clause
	            selectionArgs, // The values for the where clause
	            null,          // don't group the rows
	            null,          // don't filter by row groups
	            null		   // don't order the rows
	    );
	    return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// The uri and selection are not used; rows whose package matches selectionArgs[0] under
		// LIKE get the new values.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	    int count = db.update(TABLE_NAME, values, IgnoreColumns.PACKAGE
	    		+" like ?", new String[] { String.valueOf(selectionArgs[0]) });
	    return count;
	}

}
