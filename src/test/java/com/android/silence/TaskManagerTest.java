/*
 * Tests the task manager screen opened from the widget, and the ps parsing that feeds its memory
 * column. The first test installs a system app and a user app, marks four packages as running,
 * opens the list, ticks the system row and presses the end button. It then checks the kill order,
 * the freed-memory toast and the reload of the list. The second test parses ps output directly and
 * shows that a process with no ps row gets the unknown-memory text. KillRecorder shadows
 * ActivityManager so that kills are recorded.
 */
package com.android.silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.silence.adapter.TaskListAdapters;
import com.android.silence.bean.DetailProcess;
import com.android.silence.bean.ProcessInfo;
import com.android.silence.task.R;
import com.android.silence.task.TaskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.KillRecorder.class)
public class TaskManagerTest {
	private Context context;

	@Before
	public void setUp() {
		// Each test starts with one system app and one user app installed.
		context = TestDevice.reset();
		TestDevice.install("com.example.sys", "Sys", true);
		TestDevice.install("com.example.user", "User", false);
	}

	private static View row(ListView listView, int position) {
		// Builds the row straight from the adapter, so a row can be checked without a layout pass.
		return listView.getAdapter().getView(position, null, listView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetOpensRunningAppsAndButtonEndsTickedOnes() throws Exception {
		// The app's own package and the package that is not installed should be left out, which
		// leaves two rows.
		TestDevice.run(context.getPackageName(), "com.example.sys", "com.example.user", "com.example.notinstalled");
		WidgetTest.addWidget(context).findViewById(R.id.active_power_mode).performClick();
		Intent intent = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(TaskManager.class.getName(), intent.getComponent().getClassName());
		Activity taskManager = Robolectric.buildActivity(TaskManager.class, intent).setup().get();
		ListView listView = taskManager.findViewById(R.id.task_listview);
		// The list is filled off the main thread; await idles the main looper until an adapter has
		// been set.
		TestDevice.await(() -> listView.getAdapter() != null);

		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("2个程序", ((TextView) taskManager.findViewById(R.id.title_right)).getText().toString());
		// User apps come first and start ticked, and system apps follow unticked; no ps row exists
		// for these pids, so memory reads as unknown.
		View user = row(listView, 0);
		assertEquals("User", text(user, R.id.apktitle));
		assertTrue(((CheckBox) user.findViewById(R.id.apkselected)).isChecked());
		assertEquals(context.getString(R.string.memory_unknown), text(user, R.id.apkcachesize));
		View system = row(listView, 1);
		assertEquals("Sys", text(system, R.id.apktitle));
		assertFalse(((CheckBox) system.findViewById(R.id.apkselected)).isChecked());
		// Clicking the system row ticks it, so both rows are ended.
		listView.performItemClick(system, 1, 1);
		assertTrue(((CheckBox) row(listView, 1).findViewById(R.id.apkselected)).isChecked());

		// Available memory is 100 MB before the kill and 150 MB after it, so the toast should
		// report 150 − 100 = 50M.
		TestDevice.setAvailMemory(100);
		ListAdapter loaded = listView.getAdapter();
		taskManager.findViewById(R.id.task_btn_kill).performClick();
		TestDevice.setAvailMemory(150);
		// The app ends the apps in the background and then sets a new adapter; a different adapter
		// object marks the reload.
		TestDevice.await(() -> listView.getAdapter() != loaded);
		// Kills follow list order: the user app first, then the ticked system app.
		assertEquals(Arrays.asList("com.example.user", "com.example.sys"), TestDevice.killed());
		assertEquals("安卓任务杀手为你释放内存 : 50M", WidgetTest.toastText());
		assertNotSame(loaded, listView.getAdapter());
	}

	@Test
	public void psRowGivesMemoryAndProcessWithoutRowIsUnknown() throws Exception {
		String ps = "USER     PID   PPID  VSIZE  RSS     WCHAN    PC         NAME\n"
				+ "u0_a12    1001  120   90000  2048   ffffffff 00000000 S com.example.user\n";
		ProcessInfo processInfo = new ProcessInfo(new ByteArrayInputStream(ps.getBytes()));
		assertEquals(2048, processInfo.getPsRow(1001).mem);
		assertNull(new ProcessInfo(new ByteArrayInputStream("  PID TTY          TIME CMD\n 1001 pts/0    00:00:00 bash\n".getBytes())).getPsRow(1001));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<DetailProcess> list = new ArrayList<DetailProcess>();
		for (int pid : new int[] { 1001, 1002 }) {
			RunningAppProcessInfo runinfo = new RunningAppProcessInfo("com.example.user", pid, new String[] { "com.example.user" });
			list.add(new DetailProcess(activity, runinfo, context.getPackageManager().getApplicationInfo("com.example.user", 0), processInfo));
		}
		ListView listView = new ListView(activity);
		listView.setAdapter(new TaskListAdapters(activity, list));
		// The RSS of 2048 is shown as 2048 × 1000 bytes through formatFileSize; pid 1002 has no ps
		// row and shows the unknown text.
		assertEquals(Formatter.formatFileSize(activity, 2048 * 1000), text(row(listView, 0), R.id.apkcachesize));
		assertEquals(context.getString(R.string.memory_unknown), text(row(listView, 1), R.id.apkcachesize));
	}
}
