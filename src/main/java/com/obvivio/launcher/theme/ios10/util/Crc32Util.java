/*
 * Reads the stored CRC-32 of a signature entry inside an APK. The package variant finds an
 * installed app's APK path through the package manager and passes it to the path variant. The path
 * variant scans the archive's entries and returns the first match's CRC as a hex string.
 */
package com.obvivio.launcher.theme.ios10.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Crc32Util {

	/**
	 * 根据包名获取已安装apk文件中 *.SF 文件的crc32值
	 */
	public static String getApkFileSfCrc32ByPkgName(Context context, String packageName) {
		String val = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			// Null when the package is not installed; other failures are handled by the path
			// variant.
			val = getApkFileSFCrc32(packageInfo.applicationInfo.sourceDir);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return val;
	}
	
	
	/**
	 * 获取Apk文件META-INF 目录下第一个 *.SF 文件的crc32值
	 * 
	 * @param apkFilePath
	 *            Apk文件全路径
	 */
	public static String getApkFileSFCrc32(String apkFilePath) {
		// Kept when no entry matches or the archive can't be read, so the result is then
		// "ffffffffffffffff" rather than null.
		long crc = -1;
		try {
			File f = new File(apkFilePath);
			ZipFile z = new ZipFile(f);
			Enumeration<? extends ZipEntry> zList = z.entries();

			ZipEntry ze = null;
			while (zList.hasMoreElements()) {
				ze = zList.nextElement();
				// 获取apk文件META-INF 目录下 *.SF 文件的crc值
				if (!ze.isDirectory()) {
					// Both substrings may appear anywhere in the name, so the first such entry in
					// archive order wins.
					if (ze.getName().indexOf("META-INF") != -1 && ze.getName().indexOf(".SF") != -1) {
						// getCrc gives the checksum recorded in the archive; nothing is
						// decompressed or computed here.
						crc = ze.getCrc();
						break;// 取到第一个就退出
					}
				}
			}
			z.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Long.toHexString(crc);
	}
}
