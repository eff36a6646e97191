/*
 * Sets up Robolectric's simulated device for the tests: it installs fake packages, sets the
 * running-process list and available memory, clears the app's statics, and waits for background
 * work. Test classes register KillRecorder through @Config, and its static list is the record that
 * killed() copies. reset should run first in each test, because both the list and the app statics
 * otherwise carry over from one test to the next.
 */
package com.android.silence;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.silence.task.TaskWidgetProvider;
import com.android.silence.tools.DialogUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: apps, processes and memory on Robolectric's device, and a record of kills. */
public final class TestDevice {

	/** ActivityManager that records every package it is asked to end. */
	@Implements(ActivityManager.class)
	public static class KillRecorder extends ShadowActivityManager {
		/**
		 * The list is static, so the shadow instance and the helpers read and write the same one;
		 * reset clears it.
		 */
		public static final List<String> killed = new ArrayList<String>();

		@Implementation
		@Override
		protected void killBackgroundProcesses(String packageName) {
			// Kills may come from the app's worker threads, so adding here and copying in killed()
			// lock the same list.
			synchronized (killed) {
				killed.add(packageName);
			}
		}
	}

	private TestDevice() {
	}

	/** A new process holds no static state: the app's statics are cleared between tests. */
	public static Context reset() {
		KillRecorder.killed.clear();
		// These statics outlive a single test, so they are cleared and reset to false before each
		// one.
		ReflectionHelpers.setStaticField(DialogUtils.class, "mDialogUtils", null);
		ReflectionHelpers.setStaticField(TaskWidgetProvider.class, "mContext", null);
		ReflectionHelpers.setStaticField(TaskWidgetProvider.class, "mRunAnim", false);
		return RuntimeEnvironment.getApplication();
	}

	public static void install(String packageName, String label, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// The process name equals the package name, matching the process entries that run()
		// builds.
		info.applicationInfo.processName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = "/data/app/" + packageName + ".apk";
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static void run(String... packageNames) {
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (int i = 0; i < packageNames.length; i++) {
			// Pids are given in argument order as 1000, 1001 and so on, and each process holds one
			// package of the same name.
			RunningAppProcessInfo process = new RunningAppProcessInfo(packageNames[i], 1000 + i, new String[] { packageNames[i] });
			processes.add(process);
		}
		shadowOf(activityManager()).setProcesses(processes);
	}

	public static void setAvailMemory(long megabytes) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// Megabytes are turned into bytes, so 100 becomes 104857600; the total is fixed at 1 GB.
		memoryInfo.availMem = megabytes * 1024 * 1024;
		memoryInfo.totalMem = 1024L * 1024 * 1024;
		shadowOf(activityManager()).setMemoryInfo(memoryInfo);
	}

	public static List<String> killed() {
		synchronized (KillRecorder.killed) {
			// Returns a copy, so callers can compare it while worker threads may still be adding.
			return new ArrayList<String>(KillRecorder.killed);
		}
	}

	/** Runs the main looper until the condition holds, letting the app's worker threads finish. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds; each round runs the main looper's queued
		// tasks, so that results posted from worker threads arrive.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	private static ActivityManager activityManager() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}
}
