/*
 * Comparator that sorts DetailProcess objects by appType, highest first.
 */
package com.android.silence.tools;

import com.android.silence.bean.DetailProcess;

import java.util.Comparator;

/**
 * Orders processes by appType in descending order.
 */
public class FileComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		DetailProcess f1 = (DetailProcess) o1;
		DetailProcess f2 = (DetailProcess) o2;

		// The text forms are compared, so order is lexicographic: numbers 9 and 10 give 9 first.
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
