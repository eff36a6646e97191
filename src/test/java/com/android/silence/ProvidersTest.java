/*
 * Exercises both content providers through the ContentResolver: insert, single-row and whole-table
 * queries, update and delete by package name, MIME types, and rejection of URIs the providers do
 * not match. checkStore holds the shared sequence, and checkUpgrade first leaves an older-version
 * database so that the same sequence runs after the upgrade path.
 */
package com.android.silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.silence.provider.AutomatApp.AutomatColumns;
import com.android.silence.provider.IgnoreApp.IgnoreColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both stores through the content resolver, as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

	/**
	 * Works for a table URI or a single-row URI; a row URI whose row was deleted gives 0.
	 */
	private static int count(ContentResolver resolver, Uri uri) {
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static void checkStore(Uri tableUri) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("package", "com.example.one");
		Uri first = resolver.insert(tableUri, values);
		values.put("package", "com.example.two");
		Uri second = resolver.insert(tableUri, values);
		assertEquals(2, count(resolver, tableUri));

		// The URI returned by insert addresses one row by its id, so this query must return
		// exactly that row.
		Cursor row = resolver.query(second, null, null, null, null);
		row.moveToFirst();
		assertEquals(1, row.getCount());
		assertEquals("com.example.two", row.getString(row.getColumnIndex("package")));
		// The row was inserted without an expand value, so this checks that the provider fills in
		// an empty string.
		assertEquals("", row.getString(row.getColumnIndex("expand")));
		row.close();

		ContentValues expand = new ContentValues();
		expand.put("expand", "x");
		// Neither call passes a selection string, only one argument; each must match that package
		// name and change exactly one row.
		assertEquals(1, resolver.update(tableUri, expand, null, new String[] { "com.example.one" }));
		assertEquals(1, resolver.delete(tableUri, null, new String[] { "com.example.two" }));
		assertEquals(1, count(resolver, tableUri));
		assertEquals(0, count(resolver, second));
		assertEquals(1, count(resolver, first));

		// A table URI reports the dir type and a row URI reports the item type.
		assertEquals("vnd.android.cursor.dir/vnd.google.app", resolver.getType(tableUri));
		assertEquals("vnd.android.cursor.item/vnd.google.app", resolver.getType(first));
		Uri unknown = Uri.withAppendedPath(tableUri, "a/b");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		// Insert is accepted only on a table URI, so a row URI must throw.
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(first, values));
	}

	/** A database left by an older version is dropped and made anew, then works as a new one. */
	private static void checkUpgrade(String database, String table, Uri tableUri) {
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(database, 0, null);
		// This table has no expand column, so the later checks pass only if the provider rebuilds
		// the table.
		old.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY,package TEXT)");
		// Version 2 marks the file as older, so the open helper runs its upgrade on first access.
		old.setVersion(2);
		old.close();
		checkStore(tableUri);
	}

	@Test
	public void olderDatabasesAreUpgraded() {
		checkUpgrade("database_ignore", "ignores", IgnoreColumns.CONTENT_URI);
		checkUpgrade("database_automat", "automats", AutomatColumns.CONTENT_URI);
	}

	@Test
	public void ignoreStore() {
		checkStore(IgnoreColumns.CONTENT_URI);
	}

	@Test
	public void automatStore() {
		checkStore(AutomatColumns.CONTENT_URI);
	}
}
