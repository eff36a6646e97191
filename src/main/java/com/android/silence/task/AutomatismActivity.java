/*
 * Lists every installed package so the user can tick which ones go on the auto-end list, then
 * rewrites that list in the AutomatApp provider. onCreate resets the lists, binds the views, reads
 * the saved entries from the provider, and starts a worker thread that builds mApplications from
 * the package manager. The worker posts MSG_LOAD, and the handler then sorts the list and builds
 * the adapter on the UI thread. Tick state lives in the shared GlobalVariable.autoSelecteds map,
 * keyed by list position and written by item clicks and the two selection buttons. The finish
 * button starts another worker that deletes the old rows and inserts the ticked ones, then posts
 * MSG_SAVE_DATA or 10004 for the handler to act on.
 */
package com.android.silence.task;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.silence.adapter.AutomatAdapter;
import com.android.silence.bean.ViewHolder;
import com.android.silence.entity.MyApplicationInfo;
import com.android.silence.global.GlobalConstant;
import com.android.silence.global.GlobalVariable;
import com.android.silence.provider.AutomatApp;
import com.android.silence.provider.AutomatAppProvider;
import com.android.silence.tools.DialogUtils;
import com.android.silence.tools.FileTypeComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 自动结束列表
 *
 */
public class AutomatismActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private TextView title_left;
	private TextView title_right;
	private Button btn_selectAll;
	private Button btn_inverseSelect;
	private List<MyApplicationInfo> automatApps;
	private List<String> automatPackages;
	private Button finish_btn;
	private Button over_btn;
	/**
	 * Used only for reads; deletes and inserts in saveCurrentSelectData go through
	 * getContentResolver directly.
	 */
	private AutomatAppProvider mProvider = new AutomatAppProvider();
	private List<MyApplicationInfo> mApplications;
	private ListView mListView;
	/**
	 * Holds only the package currently being read in the getAllApps loop; myAppInfo plays the same
	 * role in saveCurrentSelectData.
	 */
	private PackageInfo packageInfo;
	private AutomatAdapter mAdapter;
	private MyApplicationInfo myAppInfo;
	private Thread mThread;

    /**
     * Must run after setContentView, because findViewById looks these ids up in that layout;
     * onClick dispatches on the same ids.
     */
    private void initPageData(){
    	finish_btn = (Button) findViewById(R.id.ignore_app_btn_finish) ;
    	over_btn = (Button) findViewById(R.id.ignore_app_btn_over) ;
    	btn_selectAll = (Button) findViewById(R.id.ignore_app_btn_select_all) ;
    	btn_inverseSelect = (Button) findViewById(R.id.ignore_app_btn_select_no) ;
    	mListView = (ListView) findViewById(R.id.ignore_app_listview) ;
    	title_left=(TextView) findViewById(R.id.title_left);
	    title_right=(TextView) findViewById(R.id.title_right);
    	
    	finish_btn.setOnClickListener(this) ;
    	over_btn.setOnClickListener(this) ;
    	btn_selectAll.setOnClickListener(this) ;
    	btn_inverseSelect.setOnClickListener(this) ;
    	mListView.setOnItemClickListener(this) ;
    }
    
	/**
	 * automatApps is later handed to the adapter in the MSG_LOAD branch, while automatPackages is
	 * used only to delete the existing rows before a save.
	 */
	private void loadAutomatApps(){
		automatApps = mProvider.getAllAutomatApps(this, AutomatApp.AutomatColumns.CONTENT_URI);//全部
		automatPackages = mProvider.getAllAutomatPackages(this, AutomatApp.AutomatColumns.CONTENT_URI);
	}
    
	//保存选中状态的列表数据
   	private void saveCurrentSelectData() throws Exception{
   		// Each package read at start-up becomes the argument of a "pname like ?" delete, one call
   		// per package; with none stored, nothing is deleted.
   		if(automatPackages.size() > 0){
   			for(int i=0;i<automatPackages.size();i++){
   	    		getContentResolver().delete(AutomatApp.AutomatColumns.CONTENT_URI, "pname like ?", new String[]{automatPackages.get(i)});
   	    	}
   		}
   		// Key i in autoSelecteds is position i in the sorted mApplications, the same order the
   		// adapter shows. A key beyond the list size would make get(i) throw.
   		for(int i=0;i<GlobalVariable.autoSelecteds.size();i++){
   			myAppInfo = mApplications.get(i);
   			// Only ticked positions produce a row, and each row carries the package and process
   			// name of the app at that sorted position.
   			if(GlobalVariable.autoSelecteds.get(i)){
   				ContentValues values = new ContentValues();
   				values.put("package", myAppInfo.packagename);
   				values.put("processName", myAppInfo.processName);
   				getContentResolver().insert(AutomatApp.AutomatColumns.CONTENT_URI, values);
   			}
   		}
   	}
    
    //获取数据~~~~~~~~~~~~~~~~~
  	public List<MyApplicationInfo> getAllApps() {  
  		// This runs on the worker thread started by loadApps. The list is replaced here and only
  		// read on the UI thread after MSG_LOAD.
  		mApplications = new ArrayList<MyApplicationInfo>();  
  		// Flags 0 asks for basic package data only. The packages keep the package manager's order
  		// here; sorting happens later in the handler.
  		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);  
  		for (int i = 0; i < packages.size(); i++) {  

  			packageInfo = packages.get(i); 
  			// The APK file at sourceDir supplies the modification time and byte length used below.
  			File file = new File(packageInfo.applicationInfo.sourceDir);
  			MyApplicationInfo myPackage = new MyApplicationInfo(packageInfo);
  			// set title  
  			myPackage.appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
  			// set pkgname  
  			myPackage.packagename = packageInfo.packageName; 
  			// set processName
  			myPackage.processName = packageInfo.applicationInfo.processName;
  			// set versionCode
  			myPackage.versionCode = packageInfo.versionCode;
  			// set versionName
  			myPackage.versionName = packageInfo.versionName;
  			// set icon  
  			myPackage.icon = packageInfo.applicationInfo.loadIcon(getPackageManager());  
  			// set lastModified  
  			myPackage.lastModified = file.lastModified();
  			// lastModified keeps the raw modification time in milliseconds, and appDate is the same
  			// instant formatted in the default locale. appSize is the APK length in bytes as text,
  			// for example "2048000".
  			myPackage.appDate = new Date(file.lastModified()).toLocaleString();
  			myPackage.appSize = String.valueOf(file.length());
  			myPackage.sourceDir = file.getPath();//获取app的安装路径
  			
  			//用户程序
  			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
  				myPackage.appType = "user";
  			} else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
  				myPackage.appType = "user";
  			} 
  			
  			//系统程序
  			else {
  				myPackage.appType = "system";
  			}
  			mApplications.add(myPackage);  
  		}
  		return mApplications;  
  	} 
    
    /**
     * Gives each list a non-null, empty value before the views are bound and the loads run.
     */
    public void initArrayList(){

		if(mApplications == null){
			mApplications = new ArrayList<MyApplicationInfo>();
		}
		mApplications.clear();

		if(automatApps == null){
			automatApps = new ArrayList<MyApplicationInfo>();//全部
		}
		automatApps.clear();

		if(automatPackages == null){
			automatPackages = new ArrayList<String>();//全部
		}
		automatPackages.clear();
    }
	
    public void loadApps(){
   		
   		// The dialog stays up until the handler processes MSG_LOAD and closes it.
   		DialogUtils.getInstance().showRoundProcessDialog(this, R.layout.loading_process_dialog);
   		mThread = new Thread() {
					public void run() {
						getAllApps();
						// Sent only after getAllApps returns, so the handler reads a fully built
						// list.
						mHandler.sendEmptyMessage(GlobalConstant.MSG_LOAD);
						super.run();
					}
				};
		mThread.start();
    }
   	
    /**
	 * 主要作用就是接收到消息对界面进行相应操作
	 */
	private Handler mHandler = new Handler() {
		// The handler is created while the activity is constructed, so it uses the UI thread's
		// looper and every branch may touch views.
		public void handleMessage(Message msg) {

			if (msg.what == GlobalConstant.MSG_LOAD) {
				title_left.setText(getString(R.string.app_name) + "-自动结束列表设置");
				// The count covers every installed package, system ones included.
				title_right.setText(mApplications.size() + "个程序");
				FileTypeComparator fcpt = new FileTypeComparator();
				// The list is sorted before the adapter is built, so adapter positions and
				// autoSelecteds keys refer to the same order.
				Collections.sort(mApplications,fcpt);
				mAdapter = new AutomatAdapter(AutomatismActivity.this, mApplications,automatApps);//返回所有安装程序
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				DialogUtils.getInstance().closeDialog();
			}else if(msg.what == GlobalConstant.MSG_SAVE_DATA){
				DialogUtils.getInstance().closeDialog();
				DialogUtils.getInstance().showToast(AutomatismActivity.this, "设置成功");
				// RESULT_OK goes back to the calling activity before this one closes.
				setResult(RESULT_OK);
				finish();
			}else if(msg.what == 10004){
				DialogUtils.getInstance().closeDialog();
				DialogUtils.getInstance().showToast(AutomatismActivity.this, "设置失败");
			}
		}

	};

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.ignore_app_btn_finish){
			//========检查是否有选中状态============
			int selCount = 0 ;
			for(int i=0;i<GlobalVariable.autoSelecteds.size();i++){
   				if(GlobalVariable.autoSelecteds.get(i))selCount++ ;
   			}
			// With nothing ticked, the user gets a hint and no save thread starts.
			if(selCount == 0){
				DialogUtils.getInstance().showToast(this, getString(R.string.no_select_hint));
				return ;
			}
			
			DialogUtils.getInstance().showRoundProcessDialog(AutomatismActivity.this, R.layout.loading_process_dialog); 
			// Provider deletes and inserts run off the UI thread, and their outcome returns
			// through mHandler.
			new Thread(){
            	public void run() {
            		try {
            			saveCurrentSelectData() ;
            			// MSG_SAVE_DATA is sent only when the save did not throw. After an exception 10004
            			// closes the progress dialog and the activity stays on screen.
            			mHandler.sendEmptyMessage(GlobalConstant.MSG_SAVE_DATA);//保存数据
            		} catch (Exception e) {
            			e.printStackTrace();
            			System.out.println("saveData:" + e.toString());
            			mHandler.sendEmptyMessage(10004);
            		} 
            	}; 
            }.start();
			
		}else if(v.getId() == R.id.ignore_app_btn_over){
			
			finish() ;
			
		}else if(v.getId() == R.id.ignore_app_btn_select_all){
			
			// Writes true for every position from 0 to size-1, then redraws the list.
			for(int i=0;i<mApplications.size();i++){
				GlobalVariable.autoSelecteds.put(i, true) ;
			}
			mAdapter.notifyDataSetChanged();
			
		}else if(v.getId() == R.id.ignore_app_btn_select_no){
			
			for(int i=0;i<mApplications.size();i++){
   				// Only ticked positions are changed, and they become false, so after a click no
   				// position is ticked.
   				if(GlobalVariable.autoSelecteds.get(i))GlobalVariable.autoSelecteds.put(i, false) ;
   			}
			mAdapter.notifyDataSetChanged();
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// the custom title layout to be installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.ignore_app);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.define_title);
		
		initArrayList();//初始化及列表
		initPageData();//init界面数据
		// The saved entries are read before the worker starts, so automatApps is filled by the
		// time the handler builds the adapter.
		loadAutomatApps();//从数据库获取已自动结束列表
		loadApps();//从系统获取应用列表
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View mView, int position, long id) {
		// The row's ViewHolder is stored as the view's tag. The new checkbox state is saved under
		// the clicked position, which matches the index in the sorted mApplications.
		ViewHolder holder = (ViewHolder) mView.getTag();
		holder.check.toggle();
		GlobalVariable.autoSelecteds.put(position, holder.check.isChecked()) ;
	}
}
