package com.android.silence.bean;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views cached in the view's tag so recycled rows skip findViewById.
 */
public class ViewHolder {
	public ImageView icon;
	public TextView text_name;
	public ImageView image_type;
	public TextView text_date;
	public TextView text_size;
	public CheckBox check;
}
