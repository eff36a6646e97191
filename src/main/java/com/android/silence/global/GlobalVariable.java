/*
 * Process-wide mutable state in public static fields, so every class that reads them sees the same
 * values. It holds an int-keyed Bitmap cache and a String-keyed Drawable cache. It also holds
 * three Integer-to-Boolean selection maps that start null and must be assigned before use, a
 * default path, and display values.
 */
package com.android.silence.global;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class GlobalVariable {

    public static HashMap<Integer, Bitmap> mapcaches = new HashMap<Integer, Bitmap>();
    public static HashMap<String, Drawable> drawcaches = new HashMap<String, Drawable>();
    // 添加的白名单
    public static Map<Integer, Boolean> ignoreSelecteds;
    // 添加的自动杀列表
    public static Map<Integer, Boolean> autoSelecteds;
    // 添加的收藏列表
    public static Map<Integer, Boolean> selectedItems;
    // 默认目标路径
    public static String root_path = "/sdcard/easynote";
    // 前台视图字体颜色
    public static int textColor = Color.WHITE;
    // 背景颜色
    public static int bgColor = Color.argb(129, 0, 0, 0);

    public static Typeface typeFace;
    public static int skinType = 0;
    public static int batteryLevel = 100;

}
