package com.android.silence.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.android.silence.provider.IgnoreApp.IgnoreColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌面插件用到的图片、内存信息及结束进程
 */
public class ResourceUtils {

	/**
	 * A small bitmap of one colour; imgBackground stretches it over the widget.
	 */
	public static Bitmap drawColor(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Draws the text, vertically centred, on a transparent width x height bitmap. Sizes are in dp,
	 * scaled by the display's density; style is a Typeface style such as Typeface.BOLD.
	 */
	public static Bitmap buildUpdate(String text, int textSize, int color, int style, int width, int height, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		Bitmap bitmap = Bitmap.createBitmap((int) (width * density), (int) (height * density), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
		paint.setTextSize(textSize * density);
		// 文字过长时缩小到刚好放下
		if (paint.measureText(text) > bitmap.getWidth()) {
			paint.setTextSize(paint.getTextSize() * bitmap.getWidth() / paint.measureText(text));
		}
		canvas.drawText(text, 0, (bitmap.getHeight() - paint.ascent() - paint.descent()) / 2, paint);
		return bitmap;
	}

	private static ActivityManager.MemoryInfo readMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		return memoryInfo;
	}

	//可用内存/总内存, 单位M
	public static String getMemoryInfo(Context context) {
		ActivityManager.MemoryInfo memoryInfo = readMemoryInfo(context);
		return memoryInfo.availMem / (1024L * 1024L) + "/" + memoryInfo.totalMem / (1024L * 1024L) + "M";
	}

	public static long getAvailMemoryLong(Context context) {
		return readMemoryInfo(context).availMem;
	}

	/**
	 * Ends the packages of every running app process except this app's own and those on the
	 * ignore list.
	 */
	public static void restartPackage(Context context) {
		List<String> ignorePackages = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(IgnoreColumns.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ignorePackages.add(cursor.getString(cursor.getColumnIndex(IgnoreColumns.PACKAGE)));
			}
			cursor.close();
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo process : am.getRunningAppProcesses()) {
			for (String packageName : process.pkgList) {
				if (!packageName.equals(context.getPackageName()) && !ignorePackages.contains(packageName)) {
					am.killBackgroundProcesses(packageName);
				}
			}
		}
	}
}
