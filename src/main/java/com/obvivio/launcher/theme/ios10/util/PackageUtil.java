/*
 * Helpers for querying, launching and installing APKs. Install checks go through the package
 * manager and treat disabled apps as absent. Launch and install helpers take the application
 * context from ThemeApplication and add a new-task flag, since they start activities from outside
 * an activity. Details of an uninstalled APK come from getPackageArchiveInfo plus a Resources
 * object built over the file, which silent install uses to learn the package name first.
 */
package com.obvivio.launcher.theme.ios10.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.obvivio.launcher.theme.ios10.R;
import com.obvivio.launcher.theme.ios10.ThemeApplication;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 应用安装包相关的工具类
 */
public class PackageUtil {

	/**
	 * Empty or null names, unknown packages and any lookup failure all give false.
	 */
	public static boolean isInstalledApk(Context context, String packageName) {
		boolean installed = false;
		try {
			if (TextUtils.isEmpty(packageName)) {
				return false;
			}
			PackageInfo sPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			// A package that is installed but disabled counts as not installed.
			if (sPackageInfo != null && sPackageInfo.applicationInfo.enabled) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		return installed;
	}
	
	/**
	 * Runs startApp later on the application's handler. The context is used only to reach that
	 * application, and the launch itself uses the application context.
	 */
	public static void startAppDelay(Context context, final String packageName, long delayMillis) {
		ThemeApplication sApplication = (ThemeApplication) context.getApplicationContext();
		Handler sHandler = sApplication.getHandler();
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startApp(packageName);
			}
		}, delayMillis);
	}
	
	/**
	 * Returns true only after starting the launch intent. A missing package shows a toast and
	 * gives false; an installed package without a launch entry gives false with no toast.
	 */
	public static boolean startApp(String packageName) {
		try {
			Context sContext = ThemeApplication.getInstance().getApplicationContext();
			// 判断是否安装
			boolean isInstallApp = isInstalledApk(sContext, packageName);
			if (isInstallApp) {
				PackageManager packageManager = sContext.getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(packageName);
				if (intent != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					sContext.startActivity(intent);
					return true;
				}
			} else {
				ThemeApplication.getInstance().showToast(R.string.activity_not_found);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Hands the file to the system installer through a view intent with the APK MIME type; errors
	 * are printed and not reported.
	 */
	public static void installApkNormal(String filePath) {
		try {
			Context sContext = ThemeApplication.getInstance().getApplicationContext();
			File file = new File(filePath);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			sContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 静默安装，返回安装后该包是否已安装
	 */

	public static boolean installApkSilent(Context context, String filePath) {
		// The package name is read before installing so it can be checked afterwards. The result
		// only says whether that package is installed now, so an already installed package gives
		// true even if no install ran, and an unreadable file gives false.
		String pkg = getPackageNameFromFile(context, filePath);
		try {
			if (hasInstallPermission(context)) {
				// Without install permission nothing is attempted.
				ShellUtil.installApkForSilent(filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInstalledApk(context, pkg);
	}

	/**
	 * Only system or updated system apps can pass. From Jelly Bean on, the INSTALL_PACKAGES
	 * request must also be flagged as granted. Earlier, it is enough that an APK in /system/app
	 * with this package name requests it. Any failure gives false.
	 */
	@SuppressLint("NewApi")
	public static boolean hasInstallPermission(Context context) {
		try {
			String pkg = context.getPackageName();
			PackageManager sPackageManager = context.getPackageManager();
			PackageInfo sPackageInfo = sPackageManager.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
			if ((sPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0
					|| (sPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					String[] permissions = sPackageInfo.requestedPermissions;
					for (int i = 0; i < permissions.length; i++) {
						if (Manifest.permission.INSTALL_PACKAGES.equals(permissions[i])) {
							return ((sPackageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) > 0);
						}
					}
				} else {
					// Older versions expose no grant flags, so the app's own system APK is found
					// by parsing each archive in the directory.
					File dirFile = new File("/system/app");
					if (dirFile.exists()) {
						File[] files = dirFile.listFiles();
						for (File file : files) {
							if (file != null && file.length() > 0 && file.getName().endsWith(".apk")) {
								try {
									sPackageInfo = sPackageManager.getPackageArchiveInfo(file.getAbsolutePath(),
											PackageManager.GET_PERMISSIONS);
									if (sPackageInfo != null && pkg.equals(sPackageInfo.packageName)) {
										for (int i = 0; i < sPackageInfo.requestedPermissions.length; i++) {
											if (Manifest.permission.INSTALL_PACKAGES
													.equals(sPackageInfo.requestedPermissions[i])) {
												return true;
											}
										}
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Parses the path as a URI and takes the package name from the archive snippet; null when the
	 * file can't be read as an APK.
	 */
	public static String getPackageNameFromFile(Context context, String path) {
		String packageName = null;
		try {
			AppSnippet sAppSnippet = getAppSnippet(context, Uri.parse(path));
			if (sAppSnippet != null) {
				packageName = sAppSnippet.packageName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Summary of an APK file's manifest and resources, filled in by getAppSnippet.
	 */
	public static class AppSnippet {
		public String packageName;
		public String versionName;
		public CharSequence label;
		public Drawable icon;
		public int versionCode;
	}

	/**
	 * Uses only the URI's path, so a plain file path works too. Package info comes from the
	 * archive; icon and label come from Resources built over the same file. Null when the archive
	 * can't be parsed.
	 */
	public static AppSnippet getAppSnippet(Context context, Uri packageURI) {
		AppSnippet entry = null;
		try {
			String apkPath = packageURI.getPath();
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
			Resources sResources = getUninstalledApkResources(context, apkPath);
			if (packageInfo != null) {
				entry = new AppSnippet();
				entry.icon = sResources.getDrawable(packageInfo.applicationInfo.icon);
				entry.packageName = packageInfo.packageName;
				entry.versionName = packageInfo.versionName;
				entry.versionCode = packageInfo.versionCode;
				try {
					// A failed lookup, or a failed cast when the label is styled text, falls back
					// to the package manager's label for the archive's application info.
					entry.label = (String) sResources.getText(packageInfo.applicationInfo.labelRes);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						entry.label = pm.getApplicationLabel(packageInfo.applicationInfo);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entry;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Resources getUninstalledApkResources(Context context, String apkPath) {
		Resources resources;
		if (TextUtils.isEmpty(apkPath)) {
			resources = context.getResources();
		} else {
			File apkFile = new File(apkPath);
			if (!apkFile.exists()) {
				resources = context.getResources();
			} else {
				try {
					Class[] typeArgs = new Class[1];
					typeArgs[0] = String.class;
					Object[] valueArgs = new Object[1];
					valueArgs[0] = apkPath;
					Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
					Object assetManager = assetManagerClass.newInstance();
					Method addAssetPath = assetManagerClass.getDeclaredMethod("addAssetPath", typeArgs);
					addAssetPath.invoke(assetManager, valueArgs);

					Class<Resources> c = Resources.class;
					Resources res = context.getResources();
					typeArgs = new Class[3];
					// Parameter types come from the actual runtime classes, which getConstructor
					// must match exactly.
					typeArgs[0] = assetManager.getClass();
					typeArgs[1] = res.getDisplayMetrics().getClass();
					typeArgs[2] = res.getConfiguration().getClass();
					Constructor<Resources> resourcesConstructor = c.getConstructor(typeArgs);
					valueArgs = new Object[3];
					valueArgs[0] = assetManager;
					valueArgs[1] = res.getDisplayMetrics();
					valueArgs[2] = res.getConfiguration();
					resources = resourcesConstructor.newInstance(valueArgs);
				} catch (Exception e) {
					e.printStackTrace();
					resources = context.getResources();
				}
			}
		}
		return resources;
	}

	/**
	 * True if any of up to 100 running tasks has its base activity in the launcher's package.
	 */
	public static boolean isLauncherRunning(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// At most 100 tasks are checked; any exception during the scan gives false.
			List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(100);
			for (int i = 0; i < rti.size(); i++) {
				if (rti.get(i).baseActivity.getPackageName().equals(Util.LAUNCHER_PKG))
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
