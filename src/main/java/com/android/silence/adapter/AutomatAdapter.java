/*
 * Shows every installed app as a checkable row and pre-checks those that also appear in the
 * automat list. The constructor rebuilds the shared static map GlobalVariable.autoSelecteds, which
 * maps each row position to its checked state. getView reads that map for each row's checkbox, so
 * the map's indices follow the order of mAllApps.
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

public class AutomatAdapter extends BaseAdapter {
	public List<MyApplicationInfo> mAutomatApps;
	/**
	 * Rows map one-to-one to this list: position i shows mAllApps.get(i), and its checkbox state
	 * is stored under key i.
	 */
	private List<MyApplicationInfo> mAllApps;
	private LayoutInflater mInflater;
	private MyApplicationInfo myAppInfo;
	private Activity mContext;

	public AutomatAdapter(Activity context,List<MyApplicationInfo> allApps, List<MyApplicationInfo> automatApps) {
		mContext=context;
		mAllApps = allApps;
		mAutomatApps = automatApps;
		this.mInflater = LayoutInflater.from(context);
		// The map is static and shared, so it is created lazily and then cleared, which drops any
		// keys left by an earlier adapter or a longer list.
		if(GlobalVariable.autoSelecteds==null){
			GlobalVariable.autoSelecteds=new HashMap<Integer,Boolean>();		
		}
		GlobalVariable.autoSelecteds.clear();
		for (int i = 0; i < allApps.size(); i++) {
			myAppInfo = allApps.get(i);
			// Membership is tested with List.contains, which compares with equals. Every index
			// from 0 to size-1 gets an entry. Example: with three apps where only the second is in
			// automatApps, the map becomes {0=false, 1=true, 2=false}.
			if (automatApps.contains(myAppInfo)) {
				GlobalVariable.autoSelecteds.put(i, true);
			}else
				GlobalVariable.autoSelecteds.put(i, false);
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
		// Child views are looked up only for a freshly inflated row. A recycled convertView
		// already carries its ViewHolder in its tag, so every field below is reassigned for the
		// new position.
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.automat_app_item,
					null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.automat_app_item_icon);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.automat_app_item_name);
			holder.image_type = (ImageView) convertView
					.findViewById(R.id.sdcardimage);
			holder.text_date = (TextView) convertView
					.findViewById(R.id.automat_app_item_date);
			holder.text_size = (TextView) convertView
					.findViewById(R.id.automat_app_item_size);
			holder.check = (CheckBox) convertView
					.findViewById(R.id.automat_app_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This unboxes the stored Boolean, so a position with no map entry would throw a
		// NullPointerException.
		holder.check.setChecked(GlobalVariable.autoSelecteds.get(position));
		MyApplicationInfo appInfo = mAllApps.get(position);
		// 仅未更新过的系统应用显示手机图标，其余显示用户图标
		if ((appInfo.packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			holder.image_type.setImageResource(R.drawable.ic_user);
		} else {
			// This branch runs only when FLAG_UPDATED_SYSTEM_APP is clear. A user app without
			// FLAG_SYSTEM gets the user icon, while an updated system app has both flags and was
			// already caught by the first test.
			if ((appInfo.packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				holder.image_type.setImageResource(R.drawable.ic_user);
			} else {
				holder.image_type.setImageResource(R.drawable.ic_phone);
			}
		}
		holder.icon.setImageDrawable(appInfo.icon);
		holder.text_name.setText(appInfo.appName);
		// Only the text before the first space is kept, so "day time" becomes "day". A value
		// without a space is shown whole. appDate must be non-null here.
		if(appInfo.appDate.contains(" ")){
			holder.text_date.setText(appInfo.appDate.split(" ")[0]);
		}else
			holder.text_date.setText(appInfo.appDate);
		// formatFileSize treats the parsed number as bytes and renders it in localized units.
		// parseLong throws NumberFormatException if appSize is not a plain integer.
		holder.text_size.setText(Formatter.formatFileSize(mContext, Long.parseLong(appInfo.appSize)));
		return convertView;
	}
}
