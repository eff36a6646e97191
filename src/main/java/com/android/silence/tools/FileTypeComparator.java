/*
 * Comparator that sorts MyApplicationInfo objects by appType, highest first.
 */
package com.android.silence.tools;

import com.android.silence.entity.MyApplicationInfo;

import java.util.Comparator;

/**
 * Orders applications by appType in descending order.
 */
public class FileTypeComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		MyApplicationInfo f1 = (MyApplicationInfo) o1;
		MyApplicationInfo f2 = (MyApplicationInfo) o2;

		// appType is compared as text, so for numbers "9" ranks above "10" and sorts first.
		String s1 = String.valueOf(f1.appType);
		String s2 = String.valueOf(f2.appType);

		if(s1.compareTo(s2) < 0){
			return 1;
		}else if(s1.compareTo(s2) > 0){
			return -1;
		}else{
			return 0;
		}
	}
}
