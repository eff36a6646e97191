/*
 * Runs a home-screen widget that shows free memory and battery level and, when tapped, frees
 * memory while playing a frame animation. The static updateAppWidget rebuilds the widget's
 * RemoteViews from a loaded TaskPreference and keeps them in mViews; onUpdate only starts
 * TaskService. A tap sends SET_TASK_ACTION to onReceive, which records available memory and posts
 * the first frame to mHandler. The handler starts ResourceUtils.restartPackage on a background
 * thread once, steps through the frames, then measures memory again and shows the freed amount.
 * mViews, mContext and the flags are static and shared by every provider instance, and the handler
 * uses mViews, so updateAppWidget must have run before a tap.
 */
package com.android.silence.task;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.android.silence.global.GlobalVariable;
import com.android.silence.receive.TaskService;
import com.android.silence.tools.DialogUtils;
import com.android.silence.tools.ResourceUtils;
import com.android.silence.tools.TaskPreference;

public class TaskWidgetProvider extends AppWidgetProvider {
	/**
	 * First context seen by onReceive or onUpdate; later ones are not stored, and the handler uses
	 * this one for every widget update.
	 */
	private static Context mContext;
	private static RemoteViews mViews;
	
	/**
	 * mRunKill makes the kill thread start only on the first frame of a tap; mRunAnim stays true
	 * until END_ANIMATION, so taps during the animation are ignored.
	 */
	private static boolean mRunKill = false;
	private static boolean mRunAnim = false;
	
	private static long oldMemory;
	private static long newMemory;
	
	private static final String SET_TASK_ACTION = "com.android.silence.task.TASK";
	
	/**
	 * Twenty frames built by cycling through eight drawables; the handler indexes this array with
	 * msg.arg1.
	 */
	private int mDrawable[] = {R.drawable.powermanager_power_optimizer1, R.drawable.powermanager_power_optimizer2, R.drawable.powermanager_power_optimizer3, R.drawable.powermanager_power_optimizer4,
		R.drawable.powermanager_power_optimizer5, R.drawable.powermanager_power_optimizer6, R.drawable.powermanager_power_optimizer7, R.drawable.powermanager_power_optimizer8,
		R.drawable.powermanager_power_optimizer1, R.drawable.powermanager_power_optimizer2, R.drawable.powermanager_power_optimizer3, R.drawable.powermanager_power_optimizer4,
		R.drawable.powermanager_power_optimizer5, R.drawable.powermanager_power_optimizer6, R.drawable.powermanager_power_optimizer7, R.drawable.powermanager_power_optimizer8,
		R.drawable.powermanager_power_optimizer1, R.drawable.powermanager_power_optimizer2, R.drawable.powermanager_power_optimizer3, R.drawable.powermanager_power_optimizer4};
		
	private static final int START_ANIMATION = 0x0;
	private static final int END_ANIMATION = 0x1;
	
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, TaskPreference taskPreference) {
		// Each call replaces the shared mViews, which the handler later edits and pushes to every
		// widget id.
		mViews = new RemoteViews(context.getPackageName(), R.layout.widgetcontainer);
		//load bg
        mViews.removeAllViews(R.id.llContainer);
		// Both containers are cleared before adding children, so repeated updates do not stack
		// layouts.
		mViews.removeAllViews(R.id.llBGContainer);
		mViews.addView(R.id.llBGContainer, new RemoteViews(context.getPackageName(), R.layout.widgetbg));
		// Skin type 0 shows the bundled background image; any other value draws a solid color from
		// iBackg.
		if (taskPreference.iSkinType == 0) {
			mViews.addView(R.id.llContainer, new RemoteViews(context.getPackageName(),
					R.layout.widget_image_layout));
			mViews.setImageViewResource(R.id.widget_bg_image,
					R.drawable.powermanager_bg);
		} else {
			mViews.addView(R.id.llContainer, new RemoteViews(context.getPackageName(),
					R.layout.widget_color_layout));
			mViews.setImageViewBitmap(R.id.imgBackground, ResourceUtils.drawColor(taskPreference.iBackg));
		}
		//set memory & number text
		mViews.setImageViewBitmap(R.id.memory_text_info, ResourceUtils.buildUpdate(
				ResourceUtils.getMemoryInfo(context), 26, taskPreference.iTxtColor, 1,
				150, 40, context));
		// The battery text uses GlobalVariable.batteryLevel as it stands when this runs, so the
		// widget changes only when updateAppWidget is called again.
		mViews.setImageViewBitmap(R.id.img_num_p, ResourceUtils.buildUpdate(
				GlobalVariable.batteryLevel + "%", 26, taskPreference.iTxtColor, 1,
				80, 40, context));
		//set click pendingintent
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(SET_TASK_ACTION), 0);
		mViews.setOnClickPendingIntent(R.id.power_optimizer, pendingIntent);
		Intent powerIntent = new Intent(context, TaskManager.class);
		powerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The widget id goes into the data URI so each widget gets its own PendingIntent, since
		// PendingIntent matching ignores extras but not data.
		powerIntent.setData(Uri.withAppendedPath(Uri.parse("task_widget://widget/id/"), String.valueOf(appWidgetId)));
		PendingIntent powerPendingIntent = PendingIntent.getActivity(context, 0, powerIntent, 0);
		mViews.setOnClickPendingIntent(R.id.active_power_mode, powerPendingIntent);
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, mViews);
	}

	public void onDeleted(Context context, int[] appWidgetIds) {
		System.out.println("##Task onDeleted##");
		super.onDeleted(context, appWidgetIds);
	}

	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if (intent.getAction().equals(SET_TASK_ACTION)) {
			if (!mRunAnim) {
				if(mContext == null){
					mContext = context;
				}
				mRunKill = true;
				mRunAnim = true;
				// Memory is sampled before the kill thread starts so END_ANIMATION can report the
				// difference.
				oldMemory = ResourceUtils.getAvailMemoryLong(mContext);
				Message msg = mHandler.obtainMessage(START_ANIMATION);
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			}
		}
	}

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		System.out.println("##Task onUpdate##");
		if(mContext == null){
			mContext = context;
		}
		context.startService(new Intent(context, TaskService.class));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
			// One shared RemoteViews is pushed to all instances of this widget.
			int widId[] = manager.getAppWidgetIds(new ComponentName(mContext,
					TaskWidgetProvider.class));
			if (msg.what == START_ANIMATION) {
				if(mRunKill){
					mRunKill = false;
					// The kill runs off the handler's thread so frame messages keep being handled
					// while it works.
					new Thread() {
						public void run() {
							super.run();
							ResourceUtils.restartPackage(mContext);
						}
					}.start();
				}
				if(mRunAnim){
					mViews.setViewVisibility(R.id.power_optimizer_anim, View.VISIBLE);
					mViews.setImageViewResource(R.id.power_optimizer_anim, mDrawable[msg.arg1]);
					manager.updateAppWidget(widId, mViews);
					Message next = mHandler.obtainMessage(START_ANIMATION);
			    	// Starting from arg1 0, each 80 ms frame moves one step; when the next index
			    	// would be 19, END_ANIMATION is posted after 100 ms instead, so frames 0 to 18
			    	// are shown.
			    	next.arg1 = (msg.arg1 + 1) % mDrawable.length;
			    	if (next.arg1 == mDrawable.length - 1) {
						mHandler.sendEmptyMessageDelayed(END_ANIMATION, 100);
					} else {
						mHandler.sendMessageDelayed(next, 80);
					}
				}
			} else if(msg.what == END_ANIMATION){
				// Clearing mRunAnim here lets the next tap start a new run.
				mRunAnim = false;
				newMemory = ResourceUtils.getAvailMemoryLong(mContext);
				mViews.setViewVisibility(R.id.power_optimizer_anim, View.GONE);
				manager.updateAppWidget(widId, mViews);
				DialogUtils.getInstance().showReleaseToastTip(mContext, oldMemory, newMemory);
	    	}
		}
	};
}
