/*
 * Lists running processes from DetailProcess entries, each with a checkbox. The constructor seeds
 * the shared GlobalVariable.selectedItems map from each entry's appType: user apps start checked
 * and system apps unchecked. getView reads that map per row. The icon comes from the shared
 * drawcaches map keyed by title, and the memory figure comes from the entry's PsRow.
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

import com.android.silence.bean.DetailProcess;
import com.android.silence.bean.ProcessInfo;
import com.android.silence.bean.ViewHolder;
import com.android.silence.global.GlobalVariable;
import com.android.silence.task.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskListAdapters extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<DetailProcess> list;
	private Activity context;
	private DetailProcess detailProcess;

	public TaskListAdapters(Activity context, ArrayList<DetailProcess> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// The map is created on first use but not cleared here. Indices beyond this list, or rows
		// whose appType is neither "user" nor "system", keep whatever value the map already held.
		if(GlobalVariable.selectedItems==null){
			GlobalVariable.selectedItems=new HashMap<Integer,Boolean>();		
		}
		for (int i = 0; i < list.size(); i++) {
			detailProcess = list.get(i);
			// Example: appTypes ["user", "system", "user"] give {0=true, 1=false, 2=true}. equals
			// is called on appType, so it must be non-null.
			if (detailProcess.appType.equals("user")) {
				GlobalVariable.selectedItems.put(i, true);
			} else if (detailProcess.appType.equals("system")) {
				GlobalVariable.selectedItems.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the boxed position rather than the DetailProcess, so callers must index the
		// list themselves.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.main_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.apkicon);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.apktitle);
			holder.image_type = (ImageView) convertView
					.findViewById(R.id.sdcardimage);
			holder.text_date = (TextView) convertView
					.findViewById(R.id.apksize);
			holder.text_size = (TextView) convertView
					.findViewById(R.id.apkcachesize);
			holder.check = (CheckBox) convertView
					.findViewById(R.id.apkselected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Unboxing the stored Boolean throws a NullPointerException if this position has no entry.
		holder.check.setChecked(GlobalVariable.selectedItems.get(position));
		DetailProcess detail = list.get(position);
		// Visibility is reset on every bind, so a recycled row is shown whatever state it was left
		// in.
		convertView.setVisibility(View.VISIBLE);
		// 仅未更新过的系统应用显示手机图标，其余显示用户图标
		if ((detail.getAppinfo().flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			holder.image_type.setImageResource(R.drawable.ic_user);
		} else {
			if ((detail.getAppinfo().flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				holder.image_type.setImageResource(R.drawable.ic_user);
			} else {
				holder.image_type.setImageResource(R.drawable.ic_phone);
			}
		}
		// The icon is set only when the cache holds a drawable under this title; otherwise the
		// ImageView is left untouched.
		if(GlobalVariable.drawcaches.containsKey(detail.getTitle())){
			holder.icon.setImageDrawable(GlobalVariable.drawcaches.get(detail.getTitle()));
		}
		holder.text_name.setText(detail.getTitle());
		// The date is shortened in place on the DetailProcess, so later binds of the same row find
		// no space and skip the split. A null date is passed to setText unchanged.
		if(detail.appDate!=null&&detail.appDate.contains(" ")){
			detail.appDate=detail.appDate.split(" ")[0];
		}
		holder.text_date.setText(detail.appDate);
		ProcessInfo.PsRow psrow=detail.getPsrow();
		// A process with no PsRow shows the memory_unknown string instead of a size.
		if(psrow==null){
			holder.text_size.setText(R.string.memory_unknown);
		}else{
			// mem is multiplied by 1000 before formatting. For example, mem 2048 passes 2,048,000
			// bytes to formatFileSize.
			holder.text_size.setText(Formatter.formatFileSize(context, psrow.mem * 1000));
		}
		
		
		return convertView;
	}
}
