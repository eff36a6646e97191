/*
 * Shows every installed app as a checkable row and pre-checks those found in the ignore list. The
 * constructor fills the shared static map GlobalVariable.ignoreSelecteds, keyed by row position,
 * and getView reads each row's checked state back from it. Building the adapter therefore resets
 * the ignore selection to match ignoreApps.
 */
package com.android.silence.adapter;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.silence.bean.ViewHolder;
import com.android.silence.entity.MyApplicationInfo;
import com.android.silence.global.GlobalVariable;
import com.android.silence.task.R;

import java.util.HashMap;
import java.util.List;

public class IgnoresAdapter extends BaseAdapter {
	/**
	 * Position i of the list view is mAllApps.get(i), and that same i is the key into
	 * ignoreSelecteds.
	 */
	private List<MyApplicationInfo> mAllApps;
	public List<MyApplicationInfo> mIgnoreApps;
	private LayoutInflater mInflater;
	private Activity mContext;
	private MyApplicationInfo myAppInfo;

	public IgnoresAdapter(Activity context, List<MyApplicationInfo> allApps, List<MyApplicationInfo> ignoreApps) {
		mContext=context;
		mAllApps = allApps;
		mIgnoreApps = ignoreApps;
		this.mInflater = LayoutInflater.from(context);
		// Because the map is shared and static, it is created on first use and cleared on every
		// construction, so no stale positions outlive a shorter list.
		if(GlobalVariable.ignoreSelecteds==null){
			GlobalVariable.ignoreSelecteds=new HashMap<Integer,Boolean>();		
		}
		GlobalVariable.ignoreSelecteds.clear();

		for (int i = 0; i < this.mAllApps.size(); i++) {
			myAppInfo = this.mAllApps.get(i);
			// List.contains matches by equals. Each position gets an explicit true or false.
			// Example: apps [A, B, C] with ignoreApps [A, C] yield {0=true, 1=false, 2=true}.
			if (ignoreApps.contains(myAppInfo)) {
				GlobalVariable.ignoreSelecteds.put(i, true);
			}else
				GlobalVariable.ignoreSelecteds.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return this.mAllApps.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mAllApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row inflates the layout and caches its children in a ViewHolder. A recycled
		// row reuses the holder from its tag and has all its contents overwritten below.
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.ignore_app_item,
					null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.ignore_app_item_icon);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.ignore_app_item_name);
			holder.image_type = (ImageView) convertView
					.findViewById(R.id.sdcardimage);
			holder.text_date = (TextView) convertView
					.findViewById(R.id.ignore_app_item_date);
			holder.text_size = (TextView) convertView
					.findViewById(R.id.ignore_app_item_size);
			holder.check = (CheckBox) convertView
					.findViewById(R.id.ignore_app_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The Boolean is unboxed, so a missing key for this position would throw a
		// NullPointerException.
		holder.check.setChecked(GlobalVariable.ignoreSelecteds.get(position));
		MyApplicationInfo appInfo = this.mAllApps.get(position);
		// 仅未更新过的系统应用显示手机图标，其余显示用户图标
		if ((appInfo.packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			holder.image_type.setImageResource(R.drawable.ic_user);
		} else {
			// This is reached only when the updated-system flag is clear. Without FLAG_SYSTEM the
			// row is a user app and shows the user icon; with it, the phone icon is shown.
			if ((appInfo.packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				holder.image_type.setImageResource(R.drawable.ic_user);
			} else {
				holder.image_type.setImageResource(R.drawable.ic_phone);
			}
		}
		holder.icon.setImageDrawable(appInfo.icon);
		holder.text_name.setText(appInfo.appName);
		// Only the part before the first space is displayed, so "day time" shows "day". appDate
		// must not be null.
		if(appInfo.appDate.contains(" ")){
			holder.text_date.setText(appInfo.appDate.split(" ")[0]);
		}else
			holder.text_date.setText(appInfo.appDate);
		// The size string is parsed to a long and formatted as bytes. A non-numeric appSize throws
		// NumberFormatException.
		holder.text_size.setText(Formatter.formatFileSize(mContext, Long.parseLong(appInfo.appSize)));
		return convertView;
	}

}
