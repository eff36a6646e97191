/*
 * Lists running app processes other than this app and ends the ticked ones. loadProcesses gathers
 * them on a worker thread and posts MSG_LOAD, whose handler sorts the list and binds it on the
 * main thread. The kill button ends the ticked packages on another thread and posts MSG_KILL,
 * which shows the memory freed and loads the list again. Ticks live in
 * GlobalVariable.selectedItems, keyed by list position, so they refer to the sorted order.
 */
package com.android.silence.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.silence.adapter.TaskListAdapters;
import com.android.silence.bean.DetailProcess;
import com.android.silence.bean.PackagesInfo;
import com.android.silence.bean.ProcessInfo;
import com.android.silence.bean.ViewHolder;
import com.android.silence.global.GlobalConstant;
import com.android.silence.global.GlobalVariable;
import com.android.silence.tools.DialogUtils;
import com.android.silence.tools.FileComparator;
import com.android.silence.tools.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 任务列表
 *
 */
public class TaskManager extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private TextView title_left;
	private TextView title_right;
	private Button kill_btn;
	private ListView mListView;
	private ArrayList<DetailProcess> mProcesses;
	private TaskListAdapters mAdapter;
	/**
	 * Available memory in bytes, read just before a kill and compared with the new value in the
	 * MSG_KILL toast.
	 */
	private long oldMemory;

	/**
	 * Must run after setContentView and before the first MSG_LOAD, since the handler writes to the
	 * title views and the list.
	 */
	private void initPageData(){
		kill_btn = (Button) findViewById(R.id.task_btn_kill) ;
		mListView = (ListView) findViewById(R.id.task_listview) ;
		title_left=(TextView) findViewById(R.id.title_left);
		title_right=(TextView) findViewById(R.id.title_right);

		kill_btn.setOnClickListener(this) ;
		mListView.setOnItemClickListener(this) ;
	}

	//获取正在运行的程序, 本程序除外
	public ArrayList<DetailProcess> getRunningApps() {
		ArrayList<DetailProcess> processes = new ArrayList<DetailProcess>();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		PackagesInfo packagesInfo = new PackagesInfo(this);
		// ps runs once per load, and every DetailProcess takes its memory row from this one
		// snapshot.
		ProcessInfo processInfo = new ProcessInfo();
		for (RunningAppProcessInfo runinfo : am.getRunningAppProcesses()) {
			ApplicationInfo appinfo = packagesInfo.getInfo(runinfo.processName);
			// Processes for which packagesInfo returns no ApplicationInfo are left out, and so is
			// this app itself, so it is never offered for killing.
			if (appinfo == null || appinfo.packageName.equals(getPackageName())) {
				continue;
			}
			DetailProcess detail = new DetailProcess(this, runinfo, appinfo, processInfo);
			// Icons are cached in the shared drawcaches map under the app label; two apps with the
			// same label share one entry, and the later one wins.
			GlobalVariable.drawcaches.put(detail.getTitle(), appinfo.loadIcon(getPackageManager()));
			processes.add(detail);
		}
		return processes;
	}

	public void loadProcesses(){
		DialogUtils.getInstance().showRoundProcessDialog(this, R.layout.loading_process_dialog);
		new Thread() {
			public void run() {
				// mProcesses is assigned on this worker thread and read only after MSG_LOAD
				// reaches the main thread.
				mProcesses = getRunningApps();
				mHandler.sendEmptyMessage(GlobalConstant.MSG_LOAD);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == GlobalConstant.MSG_LOAD) {
				title_left.setText(getString(R.string.app_name) + "-任务列表");
				title_right.setText(mProcesses.size() + "个程序");
				// Sorting happens before the adapter is built, so positions in the view, in
				// mProcesses and in selectedItems all agree.
				Collections.sort(mProcesses, new FileComparator());
				mAdapter = new TaskListAdapters(TaskManager.this, mProcesses);
				mListView.setAdapter(mAdapter);
				DialogUtils.getInstance().closeDialog();
			}else if(msg.what == GlobalConstant.MSG_KILL){
				DialogUtils.getInstance().closeDialog();
				DialogUtils.getInstance().showReleaseToastTip(TaskManager.this, oldMemory, ResourceUtils.getAvailMemoryLong(TaskManager.this));
				// Reloading rebuilds the list from the processes still running, so the view
				// matches what the kill left behind.
				loadProcesses();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.task_btn_kill){
			// Package names are copied into a final list here, so the worker thread uses this
			// snapshot rather than reading mProcesses.
			final List<String> packages = new ArrayList<String>();
			for(int i=0;i<mProcesses.size();i++){
				if(GlobalVariable.selectedItems.get(i))packages.add(mProcesses.get(i).getAppinfo().packageName);
			}
			// Read before any kill, so the toast can report the difference against the value after
			// the kill.
			oldMemory = ResourceUtils.getAvailMemoryLong(this);
			DialogUtils.getInstance().showRoundProcessDialog(this, R.layout.loading_process_dialog);
			new Thread(){
				public void run() {
					ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					for(String packageName : packages){
						am.killBackgroundProcesses(packageName);
					}
					mHandler.sendEmptyMessage(GlobalConstant.MSG_KILL);
				}
			}.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, and setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.task_manager);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.define_title);

		initPageData();
		loadProcesses();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View mView, int position, long id) {
		// The ViewHolder comes from the row's tag. The checkbox is toggled first, and its new
		// state is then stored under the row position.
		ViewHolder holder = (ViewHolder) mView.getTag();
		holder.check.toggle();
		GlobalVariable.selectedItems.put(position, holder.check.isChecked()) ;
	}
}
