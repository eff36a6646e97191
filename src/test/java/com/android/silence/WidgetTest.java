/*
 * Tests the home-screen widget: its background under each skin type, the battery level it keeps
 * from battery broadcasts, and a tap that ends running apps not on the ignore list and reports the
 * memory freed. addWidget, which other tests also use, creates the widget, runs the service its
 * update starts and returns the drawn view. toastText reads the latest custom toast. Each test
 * first resets the app statics, and KillRecorder records the kills.
 */
package com.android.silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.silence.global.GlobalVariable;
import com.android.silence.provider.IgnoreApp.IgnoreColumns;
import com.android.silence.receive.TaskService;
import com.android.silence.task.R;
import com.android.silence.task.TaskWidgetProvider;
import com.android.silence.tools.TaskPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.KillRecorder.class)
public class WidgetTest {
	private Context context;
	private AppWidgetManager manager;

	@Before
	public void setUp() {
		context = TestDevice.reset();
		manager = AppWidgetManager.getInstance(context);
	}

	/** Adds the widget and runs the service that its onUpdate starts; returns the widget's view. */
	static View addWidget(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Creating the widget runs the provider's update, which queues a start of TaskService.
		int widgetId = shadowOf(manager).createWidget(TaskWidgetProvider.class, R.layout.widgetcontainer);
		Intent service = shadowOf((Application) context).getNextStartedService();
		assertEquals(TaskService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records the start request, so the service is run here; it draws the
		// views read back below.
		Robolectric.buildService(TaskService.class, service).create().startCommand(0, 1);
		return shadowOf(manager).getViewFor(widgetId);
	}

	@Test
	public void skinZeroShowsImageAndSkinOneTheSavedColour() {
		View widget = addWidget(context);
		ImageView image = widget.findViewById(R.id.widget_bg_image);
		// Skin 0 uses the drawable image and leaves out the solid-colour background view.
		assertEquals(R.drawable.powermanager_bg, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertNull(widget.findViewById(R.id.imgBackground));
		assertNotNull(((ImageView) widget.findViewById(R.id.memory_text_info)).getDrawable());

		TaskPreference prefs = new TaskPreference();
		prefs.loadPostitConfig(context);
		prefs.iSkinType = 1;
		prefs.iBackg = 0xff336699;
		// The settings are saved before a second widget is added, so that widget is drawn with
		// skin 1 and the saved colour.
		prefs.savePostitConfig(context);
		widget = addWidget(context);
		Bitmap background = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imgBackground)).getDrawable()).getBitmap();
		// The background is a bitmap filled with the saved colour, so its first pixel equals
		// 0xff336699.
		assertEquals(0xff336699, background.getPixel(0, 0));
		assertNull(widget.findViewById(R.id.widget_bg_image));
	}

	@Test
	public void batteryBroadcastKeepsPercentage() {
		addWidget(context);
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 30);
		// Level 30 on a scale of 200 gives 30 × 100 / 200 = 15 percent.
		battery.putExtra(BatteryManager.EXTRA_SCALE, 200);
		context.sendBroadcast(battery);
		// The broadcast is delivered on the main looper, so the looper is idled before
		// batteryLevel is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, GlobalVariable.batteryLevel);
	}

	@Test
	public void tapEndsAppsNotIgnoredAndToastsFreedMemory() throws Exception {
		View widget = addWidget(context);
		ContentValues ignored = new ContentValues();
		ignored.put(IgnoreColumns.PACKAGE, "com.example.kept");
		context.getContentResolver().insert(IgnoreColumns.CONTENT_URI, ignored);
		TestDevice.run(context.getPackageName(), "com.example.kept", "com.example.victim");
		// Memory reads 100 MB now and 300 MB after the change below, so the toast should report
		// 200M freed.
		TestDevice.setAvailMemory(100);

		widget.findViewById(R.id.power_optimizer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View anim = widget.findViewById(R.id.power_optimizer_anim);
		// The first tap must leave the animation view visible.
		assertEquals(View.VISIBLE, anim.getVisibility());
		TestDevice.setAvailMemory(300);
		widget.findViewById(R.id.power_optimizer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Kills run off the main thread; the app's own package and the ignored package are spared,
		// so only the victim is ended.
		TestDevice.await(() -> TestDevice.killed().contains("com.example.victim"));
		assertEquals(Arrays.asList("com.example.victim"), TestDevice.killed());
		// Two seconds of looper time let the animation finish and hide its view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, anim.getVisibility());
		assertEquals("安卓任务杀手为你释放内存 : 200M", toastText());

		// Memory stays at 300 MB, so this tap frees nothing and shows a different message with no
		// amount.
		widget.findViewById(R.id.power_optimizer).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("已优化到最佳状态", toastText());
	}

	static String toastText() {
		// The toast uses a custom layout, so its text is read from the toast_text view.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}
}
