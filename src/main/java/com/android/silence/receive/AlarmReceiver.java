/*
 * On each alarm broadcast, reads every package stored in the auto-kill list through the provider
 * and asks ActivityManager to end that package's background processes.
 */
package com.android.silence.receive;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.silence.entity.MyApplicationInfo;
import com.android.silence.provider.AutomatApp.AutomatColumns;
import com.android.silence.provider.AutomatAppProvider;

/**
 * 定时闹钟: 结束自动结束列表中的程序
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (MyApplicationInfo app : new AutomatAppProvider().getAllAutomatApps(context, AutomatColumns.CONTENT_URI)) {
			// A package that is in the foreground keeps running, because this call ends only
			// background processes.
			am.killBackgroundProcesses(app.packagename);
		}
	}
}
