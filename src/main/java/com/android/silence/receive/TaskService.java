/*
 * Keeps every task widget current. Each start command redraws the widgets. While the service
 * exists, a battery receiver stores the charge as a percentage in GlobalVariable.batteryLevel and
 * redraws them again. The receiver is registered in onCreate and removed in onDestroy, so it lives
 * as long as the service does. Binding returns no binder.
 */
package com.android.silence.receive;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.android.silence.global.GlobalVariable;
import com.android.silence.task.TaskWidgetProvider;
import com.android.silence.tools.TaskPreference;

/**
 * 刷新桌面插件, 并跟踪电量
 */
public class TaskService extends Service {

	private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Example: level 45 of scale 50 gives 45 * 100 / 50 = 90. Multiplying first keeps
			// integer division from truncating the fraction to 0. A missing level gives 0.
			GlobalVariable.batteryLevel = level * 100 / scale;
			updateWidgets();
		}
	};

	private void updateWidgets() {
		TaskPreference taskPreference = new TaskPreference();
		taskPreference.loadPostitConfig(this);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		int widId[] = manager.getAppWidgetIds(new ComponentName(this, TaskWidgetProvider.class));
		for (int appWidgetId : widId) {
			TaskWidgetProvider.updateAppWidget(this, manager, appWidgetId, taskPreference);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateWidgets();
		// START_STICKY asks the system to recreate the service after it is killed, so widget and
		// battery updates resume.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mBatteryReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
