/*
 * Contract for the ignore-list provider: its authority, the .../ignores content URI, list and
 * single-row MIME types, and the package and expand columns, with _ID from BaseColumns.
 */
package com.android.silence.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class IgnoreApp {
	
	public static final String AUTHORITY = "com.android.silence.provider.ignoreappprovider";
	
	private IgnoreApp(){}
	
	public static final class IgnoreColumns implements BaseColumns {
		private IgnoreColumns() {}
		
		public static final Uri CONTENT_URI= Uri.parse("content://"
				+ AUTHORITY + "/ignores");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.app";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.app";
		public static final String PACKAGE ="package";
		public static final String EXPAND = "expand";
	}
}
