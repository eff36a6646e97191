/*
 * Saves, loads and clears widget settings (time, background color, text color, skin type) in the
 * private preferences file named by PREFS_NAME. Callers call loadPostitConfig to fill the public
 * fields before reading them, for example before updateAppWidget.
 */
package com.android.silence.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class TaskPreference {

	private static final String PREFS_NAME = "com.silence.Task";
	private static final String PREF_PREFIX_BG = "prefix_bg_";
	private static final String PREF_TIME = "prefix_time";
	private static final String PREF_PREFIX_TXTCOLOR = "prefix_txtcolor_";
	private static final String PREF_PREFIX_SKINTYPE = "prefix_skintype_";

	public int iTime, iBackg, iTxtColor, iSkinType;

	/**
	 * Removes the four keys together and writes at once with commit, so the next load falls back
	 * to the defaults.
	 */
	public void deletePostitConfig(Context context) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.remove(PREF_TIME);
		prefs.remove(PREF_PREFIX_BG);
		prefs.remove(PREF_PREFIX_TXTCOLOR);
		prefs.remove(PREF_PREFIX_SKINTYPE);
		prefs.commit();
	}

	public void loadPostitConfig(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		iTime = prefs.getInt(PREF_TIME, 5);
		// By default the background is black with alpha 129, about half transparent, the text is
		// white, and skin 0 selects the image background in the widget.
		iBackg = prefs.getInt(PREF_PREFIX_BG, Color.argb(129, 0, 0, 0));
		iTxtColor = prefs.getInt(PREF_PREFIX_TXTCOLOR, Color.WHITE);
		iSkinType = prefs.getInt(PREF_PREFIX_SKINTYPE, 0);
	}

	public void savePostitConfig(Context context) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Writes all four fields at once; every widget reads these same keys.
		prefs.putInt(PREF_TIME, iTime);
		prefs.putInt(PREF_PREFIX_BG, iBackg);
		prefs.putInt(PREF_PREFIX_TXTCOLOR, iTxtColor);
		prefs.putInt(PREF_PREFIX_SKINTYPE, iSkinType);
		prefs.commit();
	}
}
