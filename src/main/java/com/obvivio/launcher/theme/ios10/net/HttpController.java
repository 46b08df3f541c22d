/*
 * Lazily created single controller that owns one shared HTTP client and hands out downloaders.
 * downloadFile escapes the URL, builds a GET request with the shared client and wraps it, the task
 * and the listener in a new HttpDownloader.
 */
package com.obvivio.launcher.theme.ios10.net;

import android.util.Log;

import com.obvivio.launcher.theme.ios10.download.DownloadTask;
import com.obvivio.launcher.theme.ios10.download.HttpDownloader;

public class HttpController {

	private static HttpController mInstance;
	private MyHttpClient mHttpClient;
	private static String TAG = "HttpController";
	
	private HttpController() {
        mHttpClient = new MyHttpClient();
    }
	
	/**
	 * Created on the first call; later calls return the same instance and so reuse the same
	 * client.
	 */
	public static HttpController getInstance() {
		if (mInstance == null) {
			mInstance = new HttpController();
		}
		return mInstance;
	}
	
	public HttpDownloader downloadFile(DownloadTask task, String url, HttpDownloader.DownloadListener listener) {
		try { 
			Log.d(TAG, "downloadFile downloadUrl = " + url);
			// Percent signs are escaped before spaces so the new "%20" is not escaped again: "a
			// b%" becomes "a%20b%25". Other characters pass through unchanged.
			String downloadUrl = url.replaceAll("%", "%25").replaceAll(" ", "%20");
			return new HttpDownloader(task, mHttpClient, mHttpClient.createHttpGet(downloadUrl), listener);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Null tells the caller the request could not be built; the exception is only printed.
		return null;
	}
}
