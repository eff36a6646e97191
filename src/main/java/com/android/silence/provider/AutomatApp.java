/*
 * Contract for the automatism provider: its authority, the .../automatisms content URI, list and
 * single-row MIME types, and the package, processName and expand column names, with _ID inherited
 * from BaseColumns. Both classes have private constructors, so neither is instantiated.
 */
package com.android.silence.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AutomatApp {

	public static final String AUTHORITY = "com.android.silence.provider.automatismappprovider";

	private AutomatApp() {
	}

	public static final class AutomatColumns implements BaseColumns {
		private AutomatColumns() {
		}

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/automatisms");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.app";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.app";
		public static final String PACKAGE = "package";
		public static final String PROCESS = "processName";
		public static final String EXPAND = "expand";
	}
}
