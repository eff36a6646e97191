package com.android.silence.bean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 设备 ps 命令的输出, 按 pid 查找每个进程的内存占用
 */
public class ProcessInfo {

	/**
	 * One row of ps. mem is the resident size (RSS) in kB.
	 */
	public static class PsRow {
		public long mem;
	}

	private HashMap<Integer, PsRow> mRows = new HashMap<Integer, PsRow>();

	/**
	 * Runs ps. If it can't be run, no process has a row.
	 */
	public ProcessInfo() {
		try {
			Process ps = Runtime.getRuntime().exec("ps");
			readRows(ps.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ProcessInfo(InputStream in) throws IOException {
		readRows(in);
	}

	/**
	 * The header line gives the PID and RSS columns; output without both has no rows.
	 */
	private void readRows(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = reader.readLine();
		if (line == null) {
			return;
		}
		String[] header = line.trim().split("\\s+");
		int pidColumn = -1;
		int rssColumn = -1;
		for (int i = 0; i < header.length; i++) {
			if (header[i].equals("PID")) {
				pidColumn = i;
			} else if (header[i].equals("RSS")) {
				rssColumn = i;
			}
		}
		while ((line = reader.readLine()) != null) {
			String[] columns = line.trim().split("\\s+");
			if (pidColumn < 0 || rssColumn < 0 || columns.length <= Math.max(pidColumn, rssColumn)) {
				continue;
			}
			try {
				PsRow row = new PsRow();
				row.mem = Long.parseLong(columns[rssColumn]);
				mRows.put(Integer.parseInt(columns[pidColumn]), row);
			} catch (NumberFormatException e) {
				// 非数字的行跳过
			}
		}
		reader.close();
	}

	public PsRow getPsRow(int pid) {
		return mRows.get(pid);
	}
}
