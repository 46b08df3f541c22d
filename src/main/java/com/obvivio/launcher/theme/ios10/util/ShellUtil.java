package com.obvivio.launcher.theme.ios10.util;

import android.util.Log;

import java.io.InputStream;

public class ShellUtil {

	private static final String TAG = "ShellUtil";

	/**
	 * Installs the APK file through the platform's package manager command, replacing an installed
	 * version, and waits for it to end. True when the command succeeded.
	 */
	public static boolean installApkForSilent(String filePath) {
		Process process = null;
		try {
			process = new ProcessBuilder("pm", "install", "-r", filePath).redirectErrorStream(true).start();
			InputStream is = process.getInputStream();
			byte[] buffer = new byte[1024];
			StringBuilder output = new StringBuilder();
			int n;
			while ((n = is.read(buffer)) != -1) {
				output.append(new String(buffer, 0, n));
			}
			int exitCode = process.waitFor();
			Log.i(TAG, "pm install " + filePath + " exit=" + exitCode + " " + output);
			return exitCode == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
}
