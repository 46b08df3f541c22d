/*
 * Reports whether the device is online and grades the active network into ConnectionListener's
 * levels. Each call asks the ConnectivityManager afresh through the application instance, so
 * nothing is cached except the singleton itself.
 */
package com.obvivio.launcher.theme.ios10.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obvivio.launcher.theme.ios10.ThemeApplication;

/**
 * The device's network state, read from the application's ConnectivityManager at each call.
 */
public class NetworkStatus {

	private static NetworkStatus mInstance;

	public static synchronized NetworkStatus getInstance() {
		if (mInstance == null) {
			mInstance = new NetworkStatus();
		}
		return mInstance;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) ThemeApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated like having no active network, which isConnected and
		// getNetWorkState both read as offline.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * One of ConnectionListener's CONN_* values; a mobile network is graded by its subtype.
	 */
	public int getNetWorkState() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return ConnectionListener.CONN_NONE;
		}
		// Any connected network that is not mobile, such as Wi-Fi or Ethernet, counts as the Wi-Fi
		// level.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return ConnectionListener.CONN_WIFI;
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return ConnectionListener.CONN_2G;
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_IWLAN:
			case TelephonyManager.NETWORK_TYPE_NR:
				return ConnectionListener.CONN_4G;
			// Mobile subtypes not listed above, including unknown ones, fall to the 3G level; for
			// example, an HSPA connection gives CONN_3G.
			default:
				return ConnectionListener.CONN_3G;
		}
	}
}
