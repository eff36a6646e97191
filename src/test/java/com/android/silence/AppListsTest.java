/*
 * Robolectric tests that drive the ignore list and the auto-kill list as a user would. Each list
 * is opened by clicking its row in MyTaskSetting. Apps are ticked through item clicks, saved with
 * the finish button, and read back through the provider. Before each test, TestDevice installs
 * three fake apps, one of them a system app, and its kill recorder shadow captures which packages
 * are ended. A third test checks that MyApplicationInfo hashing agrees with equality by package
 * name.
 */
package com.android.silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.silence.entity.MyApplicationInfo;
import com.android.silence.global.GlobalVariable;
import com.android.silence.provider.AutomatApp.AutomatColumns;
import com.android.silence.provider.IgnoreApp.IgnoreColumns;
import com.android.silence.task.AutomatismActivity;
import com.android.silence.task.IgnoreActivity;
import com.android.silence.task.MyTaskSetting;
import com.android.silence.task.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The ignore list and the auto-kill list, opened from their settings rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.KillRecorder.class)
public class AppListsTest {
	private Context context;

	@Before
	public void setUp() {
		context = TestDevice.reset();
		// The third argument marks Sys as a system app, and the ignore test expects it to sort
		// after both user apps.
		TestDevice.install("com.example.sys", "Sys", true);
		TestDevice.install("com.example.alpha", "Alpha", false);
		TestDevice.install("com.example.beta", "Beta", false);
	}

	/** Clicks the settings row and opens the list it starts, once its apps are loaded. */
	private Activity openFromSettings(int row) throws Exception {
		MyTaskSetting settings = Robolectric.buildActivity(MyTaskSetting.class).setup().get();
		settings.findViewById(row).performClick();
		// The shadow records the started intent instead of launching it, so the test builds the
		// list activity itself from the intent's class name and passes the same intent.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<Activity> list = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(list, intent).setup().get();
		ListView listView = activity.findViewById(R.id.ignore_app_listview);
		// Apps load on a worker thread, and the adapter is set only in the MSG_LOAD handler, so a
		// non-null adapter means the sorted list is bound.
		TestDevice.await(() -> listView.getAdapter() != null);
		return activity;
	}

	/**
	 * Finds a package's position in the activity's sorted order, so tests never assume an order. A
	 * missing package fails with its name.
	 */
	private static int position(Activity activity, String packageName) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.ignore_app_listview)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (packageName.equals(((MyApplicationInfo) adapter.getItem(i)).packagename)) {
				return i;
			}
		}
		throw new AssertionError(packageName);
	}

	private static View row(Activity activity, String packageName) {
		ListView listView = activity.findViewById(R.id.ignore_app_listview);
		return listView.getAdapter().getView(position(activity, packageName), null, listView);
	}

	private static void tick(Activity activity, String packageName) {
		ListView listView = activity.findViewById(R.id.ignore_app_listview);
		int position = position(activity, packageName);
		// performItemClick hands this row to onItemClick, which toggles the checkbox in the row's
		// ViewHolder tag and records the new state under the position.
		listView.performItemClick(row(activity, packageName), position, position);
	}

	private static boolean ticked(Activity activity, String packageName, int checkId) {
		return ((CheckBox) row(activity, packageName).findViewById(checkId)).isChecked();
	}

	private List<String> stored(Uri uri, String column) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(cursor.getColumnIndex(column)));
		}
		cursor.close();
		return values;
	}

	private static void finish(Activity activity) throws Exception {
		activity.findViewById(R.id.ignore_app_btn_finish).performClick();
		// Saving runs on a worker thread, and the activity finishes only once MSG_SAVE_DATA
		// reaches the handler, so waiting for isFinishing covers the whole save.
		TestDevice.await(activity::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ignoreListSavesTickedRefusesNoneAndReopensTicked() throws Exception {
		Activity ignore = openFromSettings(R.id.flagIgnore_layout);
		assertTrue(ignore instanceof IgnoreActivity);
		assertTrue(position(ignore, "com.example.alpha") < position(ignore, "com.example.sys"));
		assertTrue(position(ignore, "com.example.beta") < position(ignore, "com.example.sys"));
		tick(ignore, "com.example.alpha");
		tick(ignore, "com.example.sys");
		finish(ignore);
		// Beta was left unticked, so only the two ticked packages may be stored.
		assertEquals(Arrays.asList("com.example.alpha", "com.example.sys"), stored(IgnoreColumns.CONTENT_URI, IgnoreColumns.PACKAGE));

		ignore = openFromSettings(R.id.flagIgnore_layout);
		assertTrue(ticked(ignore, "com.example.alpha", R.id.ignore_app_item_check));
		assertTrue(ticked(ignore, "com.example.sys", R.id.ignore_app_item_check));
		assertFalse(ticked(ignore, "com.example.beta", R.id.ignore_app_item_check));
		int count = ((ListView) ignore.findViewById(R.id.ignore_app_listview)).getAdapter().getCount();
		// An entry at the list size is one past the last position. The test expects the save to
		// fail: the failure toast appears, the progress dialog is closed, and the screen stays
		// open.
		GlobalVariable.ignoreSelecteds.put(count, true);
		ignore.findViewById(R.id.ignore_app_btn_finish).performClick();
		TestDevice.await(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ignore.isFinishing());
		// Removing the extra entry restores a selection that matches the list before the remaining
		// steps.
		GlobalVariable.ignoreSelecteds.remove(count);
		ignore.findViewById(R.id.ignore_app_btn_select_all).performClick();
		assertTrue(ticked(ignore, "com.example.beta", R.id.ignore_app_item_check));
		// Select all and then inverse select leave nothing ticked, so finish must show the
		// no-selection hint and store nothing.
		ignore.findViewById(R.id.ignore_app_btn_select_no).performClick();
		ignore.findViewById(R.id.ignore_app_btn_finish).performClick();
		assertEquals(context.getString(R.string.no_select_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(ignore.isFinishing());
		ignore.findViewById(R.id.ignore_app_btn_over).performClick();
		assertTrue(ignore.isFinishing());
		// The earlier two entries are still stored, which proves neither the refused save nor the
		// over button changed the table.
		assertEquals(Arrays.asList("com.example.alpha", "com.example.sys"), stored(IgnoreColumns.CONTENT_URI, IgnoreColumns.PACKAGE));
	}

	@Test
	public void autoKillListStoresProcessesAndAlarmEndsThem() throws Exception {
		Activity automat = openFromSettings(R.id.flagAutomatism_layout);
		assertTrue(automat instanceof AutomatismActivity);
		tick(automat, "com.example.alpha");
		tick(automat, "com.example.beta");
		finish(automat);
		assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), stored(AutomatColumns.CONTENT_URI, AutomatColumns.PACKAGE));
		// PROCESS holds each app's process name, which for these fake apps equals the package
		// name.
		assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), stored(AutomatColumns.CONTENT_URI, AutomatColumns.PROCESS));

		automat = openFromSettings(R.id.flagAutomatism_layout);
		assertTrue(ticked(automat, "com.example.alpha", R.id.automat_app_item_check));
		// Sys was never ticked on the auto-kill screen, so reopening must show it unticked while
		// alpha stays ticked.
		assertFalse(ticked(automat, "com.example.sys", R.id.automat_app_item_check));

		MyTaskSetting settings = Robolectric.buildActivity(MyTaskSetting.class).setup().get();
		// Clicking OK must leave a scheduled alarm. Sending its operation fires the broadcast at
		// once instead of waiting for the alarm time.
		settings.findViewById(R.id.setting_btn_ok).performClick();
		shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		// Waiting for exactly two recorded kills means both stored packages were ended and nothing
		// else was.
		TestDevice.await(() -> TestDevice.killed().size() == 2);
		assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), TestDevice.killed());
	}

	@Test
	public void appInfoHashFollowsPackageEquality() {
		// Only one of the two objects gets a launcher component. The set lookup succeeds only if
		// hashCode depends on nothing beyond what equals compares.
		MyApplicationInfo launcher = new MyApplicationInfo("com.example.alpha");
		launcher.setActivity(new ComponentName("com.example.alpha", "com.example.alpha.Main"), 0);
		assertTrue(new HashSet<MyApplicationInfo>(Arrays.asList(launcher)).contains(new MyApplicationInfo("com.example.alpha")));
	}
}
