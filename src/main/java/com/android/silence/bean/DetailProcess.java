/*
 * Wraps one running app process for display: its label, the ps memory row for its pid, its APK's
 * last-modified time formatted in the default locale, and a user or system type taken from the
 * application flags. The constructor computes everything once, and the getters only return those
 * values.
 */
package com.android.silence.bean;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.Date;

/**
 * 一个正在运行的程序
 */
public class DetailProcess {

	public String appType;
	public String appDate;
	private ApplicationInfo appinfo;
	private String title;
	private ProcessInfo.PsRow psrow;

	public DetailProcess(Context context, RunningAppProcessInfo runinfo, ApplicationInfo appinfo, ProcessInfo processInfo) {
		this.appinfo = appinfo;
		this.title = appinfo.loadLabel(context.getPackageManager()).toString();
		// Null when the ps output had no row for this pid, including when ps could not be run, so
		// callers of getPsrow must handle null.
		this.psrow = processInfo.getPsRow(runinfo.pid);
		this.appDate = new Date(new File(appinfo.sourceDir).lastModified()).toLocaleString();
		//用户程序
		if ((appinfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			appType = "user";
		} else if ((appinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			appType = "user";
		}
		//系统程序
		else {
			appType = "system";
		}
	}

	public ApplicationInfo getAppinfo() {
		return appinfo;
	}

	public String getTitle() {
		return title;
	}

	public ProcessInfo.PsRow getPsrow() {
		return psrow;
	}
}
