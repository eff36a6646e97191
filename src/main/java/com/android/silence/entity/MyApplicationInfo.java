/*
 * Describes one app as a set of public fields: icon, PackageInfo, launch intent, name, paths,
 * process, version and a filter flag. The constructors fill only the package name, the process
 * name or the PackageInfo, and callers set the rest directly. Sorting, equals and hashCode all go
 * by packagename alone, so two entries for the same package count as equal whatever else differs.
 */
package com.android.silence.entity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class MyApplicationInfo implements Comparable<Object>{
	
	public Drawable icon;
	public PackageInfo packageInfo;
	public Intent intent;
	public CharSequence appName;
	public String sourceDir;
	public String packagename;
	public String processName;
	public String appType;
	public String appDate;
	public long lastModified;
	public String appSize;
	public String versionName;		//版本名
	public int versionCode;   		//版本号
	public boolean filtered;

	public MyApplicationInfo(){

	}
	
	public MyApplicationInfo(String packagename,String processName){
		this.packagename=packagename;
		this.processName=processName;
	}

	public MyApplicationInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}
	
	public MyApplicationInfo(String packagename) {
		this.packagename = packagename;
	}

	/**
	 * An argument that is not a MyApplicationInfo gives -1, so this object sorts first.
	 * packagename must be non-null on both objects, or String.compareTo throws
	 * NullPointerException.
	 */
	public int compareTo(Object another) {
		if (!(another instanceof MyApplicationInfo))
			return -1;
		return this.packagename.compareTo(((MyApplicationInfo) another).packagename);
	}

	public boolean equals(Object obj) {
		if (this == obj)			 
			return true;
    if (!(obj instanceof MyApplicationInfo))
			return false;
		MyApplicationInfo info = (MyApplicationInfo) obj;
		return packagename.equals(info.packagename)
		 ;
	}	

    @Override
    public int hashCode() {
        // Equality goes by packagename alone, so the hash does too.
        return packagename != null ? packagename.hashCode() : 0;
    }

    /**
     * Replaces any earlier intent with a MAIN/LAUNCHER intent for the given component. setFlags
     * overwrites every flag instead of adding to them.
     */
    public final void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
    }

}
