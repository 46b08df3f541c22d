/*
 * Logs each broadcast intent it receives and compares its action against the package-added action;
 * any exception during handling is caught and printed.
 */
package com.obvivio.launcher.theme.ios10.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SystemReceiver extends BroadcastReceiver {

	private static final String TAG = "SystemReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			Log.i(TAG, "intent=" + intent);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
