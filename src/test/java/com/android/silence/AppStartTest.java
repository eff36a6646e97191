/*
 * Boots the app under Robolectric the way a home screen does: it resolves the package's launch
 * intent, checks that it points at the settings activity and builds that activity, then adds the
 * widget and runs the service the widget's update starts. The checks are the default interval of 5
 * on the settings screen and the memory image drawn on the widget.
 */
package com.android.silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;


import com.android.silence.receive.TaskService;
import com.android.silence.task.MyTaskSetting;
import com.android.silence.task.R;
import com.android.silence.task.TaskWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher would: the MAIN/LAUNCHER activity from the manifest, then the
 * widget added to the home screen and the service it asks for. The README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensSettingsAndWidgetIsDrawn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's MAIN/LAUNCHER entry; without one it would be
		// null and the next line would throw.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MyTaskSetting.class.getName(), launch.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Activity settings = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		assertEquals("5", ((EditText) settings.findViewById(R.id.flagTimeEdit)).getText().toString());
		System.out.println("settings screen: " + settings.getTitle() + ", interval 5");

		// Adding the widget runs the provider's update, which should start the service; the next
		// line takes that start request from the application's queue.
		int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(TaskWidgetProvider.class, R.layout.widgetcontainer);
		Intent service = shadowOf((android.app.Application) context).getNextStartedService();
		assertEquals(TaskService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records a service start, so the service is created and given one start
		// command here; the widget view is drawn only after this.
		Robolectric.buildService(TaskService.class, service).create().startCommand(0, 1);
		assertNotNull(shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(R.id.memory_text_info));
		System.out.println("widget " + widgetId + " drawn");
	}
}
