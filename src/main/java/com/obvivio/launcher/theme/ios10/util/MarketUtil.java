/*
 * Builds intents that open app-store pages or links, and checks a fixed list of store packages to
 * decide whether a store-bound intent fails to resolve.
 */
package com.obvivio.launcher.theme.ios10.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class MarketUtil {

	private final static String[] MARKET_PKGS = new String[] {
		"com.tencent.android.qqdownloader",
		"com.baidu.appsearch",
		"com.qihoo.appstore",
		"com.wandoujia.phoenix2"
	};
	
	//根据包名生成跳转到应用市场的Intent
	public static Intent getIntent(String packageName)
	{
		// No target package is set, so any handler of the market scheme may open it.
		Uri uri = Uri.parse("market://details?id=" + packageName);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	//在新任务中打开指定链接
	public static void start(Context context, String url)
	{
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// A new task is needed when starting from a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Returns true only when at least one listed store is installed yet nothing resolves the
	 * intent once pinned to it. No installed store, or a store that resolves it, gives false. The
	 * caller's intent is changed in place.
	 */
	public static  boolean judge(Context context, Intent intent)
	{
		boolean storeInstalled = false;
		for(String pkg : MARKET_PKGS) {
			if(PackageUtil.isInstalledApk(context, pkg)) {
				// Each installed store overwrites the previous choice, so the last installed one
				// in list order is kept: with the second and fourth installed, the fourth is used.
				intent.setPackage(pkg);
				storeInstalled = true;
			}
		}
		
		if(storeInstalled) {
			List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
			if ((resolveInfos != null) && (resolveInfos.size() > 0)) {
				return false;
			}else {
				return true;
			}
		} else {
			return false;
		}
		
	}
}
