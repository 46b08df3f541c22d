/*
 * Static helpers for the theme app's storage, gzip and package chores, sharing no state beyond the
 * app's cache directories. gzip helpers compress strings or bytes and inflate bytes, ISO-8859-1
 * strings or streams back to raw bytes. Download paths are built under the APK cache dir from the
 * MD5 of the URL, with a ".tmp" suffix while a download is in progress. Other helpers copy a
 * bundled APK out of assets, report this app's APK size and path, and record a path in a text file
 * under external storage.
 */
package com.obvivio.launcher.theme.ios10.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.obvivio.launcher.theme.ios10.ThemeApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Util {

	public final static String LAUNCHER_PKG = "com.obvivio.launcher";
	public final static String LAUNCHER_DOWN_URL = "http://downloads.example/MyLauncher_1.3.2_note.apk";
	public final static String DOWNLOADING_FILE_EXT = ".tmp";
	
	/**
	 * 判断SD卡是否可用
	 */
	public static boolean isSDCardAvailable(){
		boolean available = false;
		// True only for MEDIA_MOUNTED, so a card mounted read-only counts as unavailable.
		if(Environment.getExternalStorageState().equals(  
	            Environment.MEDIA_MOUNTED))
		{
			available = true;
		}
		
		return available;
	}
	
	public static byte[] gzipCompress(String toBeCompress) throws IOException{
		// Null or empty input gives an empty array without touching gzip; other strings are
		// encoded with the platform default charset.
		return (toBeCompress != null && toBeCompress.length() != 0)
				? gzipCompress(toBeCompress.getBytes()) : new byte[]{};
	}
	
	public static byte[] gzipCompress(byte[] toBeCompress) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(toBeCompress);
        // Closing the gzip stream writes the trailer, so the bytes must be read from out only
        // after this.
        gzip.close();
        return out.toByteArray();
	} 
	
	/**
	 * The compressed bytes come as a String with one char per byte (ISO-8859-1).
	 */
	public static byte[] gzipDecompress(String toDecompress) throws IOException {
        return (!TextUtils.isEmpty(toDecompress))
        		? gzipDecompress(toDecompress.getBytes("ISO-8859-1")) : new byte[]{};
	}
	
	public static byte[] gzipDecompress(byte[] toDecompress){
        // Stays null if the data is not valid gzip or any other exception occurs, so callers must
        // check for null.
        byte[] ret = null;
        try {
        	ByteArrayInputStream bis = new ByteArrayInputStream(toDecompress); 
	        GZIPInputStream gzip = new GZIPInputStream(bis);  
	        byte[] buf=new byte[1024];  
	        int num = -1;
	        ByteArrayOutputStream baos=new ByteArrayOutputStream();  
	        while((num = gzip.read(buf, 0, buf.length)) != -1)
	        {
	        	baos.write(buf,0,num);  
	        }  
	        ret=baos.toByteArray();  
	        baos.flush();  
	        baos.close();  
	        gzip.close();  
	        bis.close();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        return ret;
	}
	
	public static byte[] gzipDecompress(InputStream toDecompress){
		byte[] ret = null;
		GZIPInputStream gzip = null;
		try {
	        // The caller's stream is closed in the finally block on success and failure alike, so
	        // it must not be reused afterwards.
	        gzip = new GZIPInputStream(toDecompress);  
	        byte[] buf=new byte[1024];  
	        int num = -1;
	        ByteArrayOutputStream baos=new ByteArrayOutputStream();  
	        while((num = gzip.read(buf, 0, buf.length)) != -1)
	        {
	        	baos.write(buf,0,num);  
	        }  
	        ret=baos.toByteArray();  
	        baos.flush();  
	        baos.close();  
        } catch (Exception ex) {
        	ex.printStackTrace();
        } finally {
        	closeStream(gzip);
        	closeStream(toDecompress);
        }
        
        return ret;
	}
	
	public static long getSDCardAvailableSpace(){
		File path = Environment.getExternalStorageDirectory();  
		StatFs statFs = new StatFs(path.toString());  
		long blockSize = statFs.getBlockSize();  
		long availableBlocks = statFs.getAvailableBlocks();  
		// Both factors are long, so large cards do not overflow; for example 4096-byte blocks
		// times 1,000,000 free blocks gives 4,096,000,000 bytes.
		long sdAvailableSize = availableBlocks * blockSize;  
		
		return sdAvailableSize;
	}

	public static String getFileNameFromUri(String uri){
		if(TextUtils.isEmpty(uri) || uri.equals("/"))
			return "/";
		
		// "a/b/c.apk" gives "c.apk", "a/b/" gives "", and a string with no slash is returned whole
		// because lastIndexOf gives -1.
		return uri.substring(uri.lastIndexOf("/") + 1);
	}
	
	public static String getFileNameFromUrl(String url){
		return MD5Util.getMD5(url);
	}
	
	public static String getDownloadingFilePath(String url){
		String downloadDir = ThemeApplication.getInstance().getApkCacheDir();
		// Same name as getDownloadedFilePath plus ".tmp", so one URL always maps to one
		// in-progress file and one finished file.
		return downloadDir + File.separator + getFileNameFromUrl(url) 
				+ DOWNLOADING_FILE_EXT;
	}
	
	public static String getDownloadedFilePath(String url){
		String downloadDir = ThemeApplication.getInstance().getApkCacheDir();
		return downloadDir + File.separator + getFileNameFromUrl(url);
	}
	
	public static void deleteFile(String path){
		if(!TextUtils.isEmpty(path))
			deleteFile(new File(path));
	}
	public static void deleteFile(File file){
		try{
			if(file != null && file.exists())
			{
				// The file is renamed to its path plus the current milliseconds before deletion,
				// freeing the original path at once.
				File desFile = new File(file.getAbsolutePath() 
						+ System.currentTimeMillis());
			
				file.renameTo(desFile);
				desFile.delete();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static File getAssetLauncherApkFile(){

		try {
			String[] paths = ThemeApplication.getInstance().getAssets().list("ll");

			// Only the first listed asset under "ll" is ever copied, because the loop body returns
			// on both success and failure; an empty folder gives null.
			for(int i = 0; i < paths.length ; i++)
			{
				File file = new File(ThemeApplication.getInstance().getApkCacheDir(), paths[i]);
				if(file.exists())
				{
					deleteFile(file);
				}
				InputStream inStream = null;
				FileOutputStream fs = null;
				try {  
					inStream =ThemeApplication.getInstance().getAssets().open("ll/"+paths[i]); 
					fs = new FileOutputStream(file.getPath());
					byte[] buffer = new byte[1024]; 
					int byteread = 0;  
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);  
					}
					inStream.close();
					fs.close();
					return file;
				}  
				catch (Exception e) {  
					// a partial copy is no package to install
					return null;
				}
				finally {
					closeStream(inStream);
					closeStream(fs);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 获取自己应用的大小
	 */
	public static String getSelfApkSize(Context context) {
		// Stays "0" when this app's package is not found in the installed list.
		String result = "0";
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (int i = 0; i < applications.size(); i++) {
			ApplicationInfo applicationInfo = applications.get(i);
			String curPackageName = applicationInfo.packageName;
			if(curPackageName.equals(ThemeApplication.getInstance().getPackageName())) {
				String sourceDir = applicationInfo.publicSourceDir;
				int size = (int) new File(sourceDir).length();
				// For example 1,600,000 bytes is 1.5259 MB and is reported as "1.52".
				BigDecimal apkSize =  parseApkSize(size);
				result = apkSize + "";
				break;
			}
		}

		return result;
	}

	// 字节数换算为MB，保留两位小数（截断）
	private static BigDecimal parseApkSize(int size) {
		BigDecimal b = new BigDecimal(size / (1024.0 * 1024));
		// ROUND_DOWN truncates rather than rounds, so 1.999 MB shows as "1.99".
		return b.setScale(2, BigDecimal.ROUND_DOWN);
	}

	public static String getSelfThemeApkFile(Context context,String apkFilePath){
		try {
			// Writes apkFilePath into theme/theme.txt on external storage and returns it
			// unchanged, or "" if any step fails.
			File themeFile = new File(getThemeCacheDir(context), "theme.txt");
			FileOutputStream out = null;
			try {
				if (themeFile.exists()) {
					// The old file is removed first so the new file holds only this path.
					Util.deleteFile(themeFile);
				}
				themeFile.createNewFile();

				out = new FileOutputStream(themeFile);
				out.write(apkFilePath.getBytes());
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				apkFilePath = "";
			} finally {
				closeStream(out);
			}
		}catch (Exception e){
			e.printStackTrace();
			apkFilePath = "";
		}
		return apkFilePath;
	}

	private static void closeStream(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * theme存放的目录
	 */
	public static String getThemeCacheDir(Context context) {
		File cacheFile = new File(Environment.getExternalStorageDirectory()
				.toString(), "theme");
		// Called on every lookup so the directory exists before anyone writes into it; an existing
		// directory is left as is.
		cacheFile.mkdirs();
		return cacheFile.getAbsolutePath();
	}

	public static String getSelfThemeApkFilePath(Context context){
		String filePath = "";
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for(int i=0;i<packages.size();i++) {
			PackageInfo packageInfo = packages.get(i);
			//主要是排除系统自带应用和非当前应用
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					&& packageInfo.packageName.equals(ThemeApplication.getInstance().getPackageName())) {
				filePath = packageInfo.applicationInfo.sourceDir;
				break;
			}
		}
		return filePath;
	}

}
