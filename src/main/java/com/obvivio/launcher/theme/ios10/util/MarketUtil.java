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
	public static Intent getIntent(String paramString)
	{
		Uri localUri = Uri.parse("market://details?id=" + paramString);
		return new Intent("android.intent.action.VIEW", localUri);
	}

	//在新任务中打开指定链接
	public static void start(Context paramContext, String paramString)
	{
		Uri localUri = Uri.parse(paramString);
		Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
		// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000), needed when starting from a
		// non-Activity context.
		localIntent.setFlags(268435456);
		paramContext.startActivity(localIntent);
	}

	public static  boolean judge(Context context, Intent paramIntent)
	{
		boolean key = false;
		// Each installed store overwrites the target package, so the last installed entry of
		// MARKET_PKGS wins. This also changes the caller's intent.
		for(String pkg : MARKET_PKGS) {
			if(PackageUtil.isInstalledApk(context, pkg)) {
				paramIntent.setPackage(pkg);
				key = true;
			}
		}
		
		// True only when a store is installed yet nothing resolves the intent; false otherwise.
		if(key) {
			List<ResolveInfo> localList = context.getPackageManager().queryIntentActivities(paramIntent, PackageManager.GET_INTENT_FILTERS);
			if ((localList != null) && (localList.size() > 0)) {
				return false;
			}else {
				return true;
			}
		} else {
			return false;
		}
		
	}
}
