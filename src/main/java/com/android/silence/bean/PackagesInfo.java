/*
 * Takes a single snapshot of the installed application list when constructed. Looks up an app by
 * exact process name with a linear scan.
 */
package com.android.silence.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 已安装应用信息查询类
 */
public class PackagesInfo {

	private List<ApplicationInfo> appList;

	public PackagesInfo(Context context) {
		// 同时包含已卸载但保留数据的应用
		appList = context.getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	/*
	 * 根据进程名获取对应的应用信息
	 */
	public ApplicationInfo getInfo(String process) {
		if (process != null) {
			// The first entry whose processName equals the argument wins. A null name or no match
			// returns null.
			for (ApplicationInfo info : appList) {
				// 判断这个进程名是否是info的进程名
				if (process.equals(info.processName)) {
					return info;
				}
			}
			return null;
		}
		return null;
	}
}
