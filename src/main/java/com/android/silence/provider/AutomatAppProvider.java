/*
 * Content provider that keeps package name, process name and an extra text column in one SQLite
 * table, served at the automatisms URIs. insert adds rows, while update and delete pick rows by a
 * LIKE match of the package column against selectionArgs[0]. The getAll helpers query a URI and
 * copy rows into list fields that every call clears and reuses. onCreate only builds the helper;
 * the database file opens at the first read or write.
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
import com.android.silence.provider.AutomatApp.AutomatColumns;

import java.util.ArrayList;
import java.util.List;

public class AutomatAppProvider extends ContentProvider {
	private static final String DATABASE_NAME = "database_automat";
	/**
	 * Raising this number runs onUpgrade on the next open, which drops the table and every stored
	 * row.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String TABLE_NAME = "automats";
	private static final int AUTOMATS = 1;
	private static final int AUTOMAT_ID = 2;
	/**
	 * The directory URI maps to AUTOMATS (1) and .../automatisms/<digits> maps to AUTOMAT_ID (2).
	 * Everything else gives NO_MATCH.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Shared by getAllAutomatPackages and getAllAutomatProcess, so a call to either clears the
	 * list the other returned earlier.
	 */
	private List<String> mAutomatPackages;
	/**
	 * The same list object is returned on every call to getAllAutomatApps and is cleared and
	 * refilled each time.
	 */
	private List<MyApplicationInfo> mApplications;

	static {
		sUriMatcher.addURI(AutomatApp.AUTHORITY, "automatisms", AUTOMATS);
		sUriMatcher.addURI(AutomatApp.AUTHORITY, "automatisms/#", AUTOMAT_ID);
	}

	/**
	 * Creates the table on first open and rebuilds it empty on a version change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			Log.i("silence", "DATABASE_VERSION=" + DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("silence", "onCreate(SQLiteDatabase db)");
			// Builds CREATE TABLE automats (_id INTEGER PRIMARY KEY,package TEXT,processName
			// TEXT,expand TEXT);
			StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE ");
			sql.append(TABLE_NAME);
			sql.append(" (");
			sql.append(AutomatColumns._ID);
			sql.append(" INTEGER PRIMARY KEY,");
			sql.append(AutomatColumns.PACKAGE);
			sql.append(" TEXT,");
			sql.append(AutomatColumns.PROCESS);
			sql.append(" TEXT,");
			sql.append(AutomatColumns.EXPAND);
			sql.append(" TEXT");
			sql.append(");");
			Log.i("silence", "sql=" + sql.toString());
			db.execSQL(sql.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("silence", " onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)="
					+ newVersion);
			// No rows are migrated; the table comes back empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Creating the helper does not open the database; that happens in getWritableDatabase or
		// getReadableDatabase.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The uri and selection are ignored, and selectionArgs needs at least one element or
		// indexing throws. Under LIKE, % and _ act as wildcards, so "com.a%" removes every package
		// starting with com.a. A null first element turns into the text "null".
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Always deletes by package name, whatever the URI
		int count = db.delete(TABLE_NAME,
				AutomatColumns.PACKAGE + " like ?",
				new String[] { String.valueOf(selectionArgs[0]) });
		return count;

	}

	@Override
	public String getType(Uri uri) {
		String type;
		// .../automatisms/7 gives the item type, .../automatisms gives the directory type, and any
		// other URI throws.
		switch (sUriMatcher.match(uri)) {
		case AUTOMAT_ID:
			type = AutomatColumns.CONTENT_ITEM_TYPE;
			break;
		case AUTOMATS:
			type = AutomatColumns.CONTENT_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	/**
	 * Reads every column through ctx's resolver and makes one entry per row, holding that row's
	 * package and process. A null or empty cursor leaves the list empty.
	 */
	public List<MyApplicationInfo> getAllAutomatApps(Context ctx, Uri uri) {
		if (mApplications == null) {
			mApplications = new ArrayList<MyApplicationInfo>();
		}
		mApplications.clear();
		Cursor cursor = ctx.getContentResolver().query(uri, null, null, null,
				null);
		if (cursor != null) {
			// moveToFirst returns false on an empty cursor, so the loop body is skipped.
			boolean hasRecord = cursor.moveToFirst();
			String packageName = null;
			String processName=null;
			while (hasRecord) {
				// The query result must include the package and processName columns;
				// getColumnIndex gives -1 for a missing one and getString then throws.
				packageName = cursor.getString(cursor
						.getColumnIndex(AutomatColumns.PACKAGE));
				processName = cursor.getString(cursor
						.getColumnIndex(AutomatColumns.PROCESS));
				MyApplicationInfo app = new MyApplicationInfo(packageName,processName);
				mApplications.add(app);
				hasRecord = cursor.moveToNext();
			}
			// The cursor comes from a plain resolver query, so it is closed here.
			cursor.close();
		}
		return mApplications;
	}

	/**
	 * Collects the package column of each row. managedQuery hands the cursor to the activity, so
	 * it is not closed here.
	 */
	public List<String> getAllAutomatPackages(Activity activity, Uri uri) {
		if (mAutomatPackages == null) {
			mAutomatPackages = new ArrayList<String>();
		}
		mAutomatPackages.clear();
		Cursor cursor = activity.managedQuery(uri, null, null, null, null);
		if (cursor != null) {
			boolean hasRecord = cursor.moveToFirst();
			String packageName = null;
			while (hasRecord) {
				packageName = cursor.getString(cursor
						.getColumnIndex(AutomatColumns.PACKAGE));
				mAutomatPackages.add(packageName);
				hasRecord = cursor.moveToNext();
			}
		}
		return mAutomatPackages;
	}

	/**
	 * Same as getAllAutomatPackages but collects processName, and it fills the same shared list.
	 */
	public List<String> getAllAutomatProcess(Activity activity, Uri uri) {
		if (mAutomatPackages == null) {
			mAutomatPackages = new ArrayList<String>();
		}
		mAutomatPackages.clear();
		Cursor cursor = activity.managedQuery(uri, null, null, null, null);
		if (cursor != null) {
			boolean hasRecord = cursor.moveToFirst();
			String processName = null;
			while (hasRecord) {
				processName = cursor.getString(cursor
						.getColumnIndex(AutomatColumns.PROCESS));
				mAutomatPackages.add(processName);
				hasRecord = cursor.moveToNext();
			}
		}
		return mAutomatPackages;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the directory URI may be inserted into; an item URI such as .../automatisms/3
		// throws.
		if (sUriMatcher.match(uri) != AUTOMATS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues values;
		if (initialValues != null) {
			// Copying leaves the caller's ContentValues unchanged when defaults are added below.
			values = new ContentValues(initialValues);

		} else {
			values = new ContentValues();
		}
		// Any missing column is stored as an empty string, so each inserted row has text in all
		// three columns.
		if (values.containsKey(AutomatColumns.PACKAGE) == false) {
			values.put(AutomatColumns.PACKAGE, "");
		}
		if (values.containsKey(AutomatColumns.PROCESS) == false) {
			values.put(AutomatColumns.PROCESS, "");
		}
		if (values.containsKey(AutomatColumns.EXPAND) == false) {
			values.put(AutomatColumns.EXPAND, "");
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// insert returns -1 on failure, while real row ids start at 1, so the check below
		// separates the two.
		long rowId = db.insert(TABLE_NAME, AutomatColumns.PACKAGE,
				values);
		if (rowId > 0) {
			return ContentUris.withAppendedId(
					AutomatApp.AutomatColumns.CONTENT_URI, rowId);
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Both accepted URIs read the same table; only the item form restricts it to one _id.
		switch (sUriMatcher.match(uri)) {
		case AUTOMATS:
			qb.setTables(TABLE_NAME);
			break;
		case AUTOMAT_ID:
			qb.setTables(TABLE_NAME);
			// Path segments are ["automatisms", "<id>"], so index 1 is the id. The #
			// pattern admits only digits, so .../automatisms/7 adds _id=7.
			qb.appendWhere(AutomatColumns._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, null);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Like delete, the uri and selection are ignored and rows are matched by LIKE on
		// selectionArgs[0]. The count of changed rows is returned.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = db.update(TABLE_NAME, values,
				AutomatColumns.PACKAGE + " like ?",
				new String[] { String.valueOf(selectionArgs[0]) });
		return count;
	}

}
