/*
 * Starts app downloads through DownloadService unless a download for the same package is already
 * known. A lazily created singleton registers a listener with DownloadTaskManager, and that
 * listener records each event's task in a map keyed by package name. downloadUrlWithPkg checks
 * that map to resume a paused task, install a finished file, or do nothing for a task in any other
 * state. With no network it only shows a toast.
 */
package com.obvivio.launcher.theme.ios10.download;

import android.content.Context;
import android.widget.Toast;

import com.obvivio.launcher.theme.ios10.R;
import com.obvivio.launcher.theme.ios10.net.NetworkStatus;
import com.obvivio.launcher.theme.ios10.util.PackageUtil;
import com.obvivio.launcher.theme.ios10.util.Util;

import java.io.File;
import java.util.HashMap;

public class DownloadUtil {
	
	/**
	 * Created on the first getInstance call, which is also when the listener is registered.
	 */
	private static DownloadUtil mInstance;
	private Context mContext;
	
	/**
	 * Filled by DownloadListenerImpl on every event, so a paused or finished task is found with
	 * its state.
	 */
	private HashMap<String,DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
	
	private DownloadListenerImpl mDownloadListener;
	
	/**
	 * The listener is registered once, when the singleton is made, so events reported before the
	 * first getInstance call never reach the map.
	 */
	private DownloadUtil()
	{
		mDownloadListener = new DownloadListenerImpl();
		DownloadTaskManager.getInstance().addListener(mDownloadListener);
	}
	
	public static DownloadUtil getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new DownloadUtil();
		}
		return mInstance;
	}
	
	/**
	 * Public entry point, which passes a source id of 0 to the shared path.
	 */
	public void downloadUrlWithPkg( Context context, int iconId, String downloadurl,String pkg,
			String appname, boolean showPrompt)		
	{
		downloadUrlApk(context, iconId, downloadurl, pkg,0, appname,showPrompt);
	}
	private void downloadUrlApk( Context context, int iconId, String downloadurl,String pkg,
			long sourceId, String appname, boolean showPrompt) {
		// Used for the toast and for the DownloadService calls below; each call replaces it with
		// the latest caller's context.
		mContext = context;
		// With no connection nothing is started or recorded, and the user only sees the
		// net_unconnect message.
		if(!NetworkStatus.getInstance().isConnected())
		{
			Toast.makeText(mContext, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// A known paused task is handed to DownloadService again. A finished one installs or
		// re-downloads. In any other state it does nothing, so no second download is started.
		if(downloadTasks.containsKey(pkg))
		{
			DownloadTask currDownloadTask = downloadTasks.get(pkg);
			switch (currDownloadTask.state) {
			case DownloadTask.STATE_PAUSE:
				{
					DownloadService.downloadUrl(mContext,iconId,downloadurl,sourceId,pkg,appname);
				}
				break;
			case DownloadTask.STATE_FINISH:
				{
					// already downloaded: install the file if it is present, otherwise download again
					String saveFileName = Util.getDownloadedFilePath(downloadurl);
					File sFile = new File(saveFileName);
					if (sFile.exists() && sFile.length() > 0) 
					{
						PackageUtil.installApkNormal(saveFileName);
					}
					else
					{
						DownloadService.downloadUrl(mContext,iconId,downloadurl,sourceId,pkg,appname);
					}
				}
				break;

			default:
				break;
			}
		}
		else
		{
			// A package the listener has never reported starts a new download; its map entry
			// appears once DownloadTaskManager reports the first event for it.
			DownloadService.downloadUrl(mContext,iconId,downloadurl,sourceId,pkg,appname);
		}

	}
	
	
	/**
	 * Each task event replaces the map entry for the task's pkg with the task it carries, so the
	 * map holds the last reported task per package; refreshUI and downloadTaskDone change nothing.
	 */
	class DownloadListenerImpl implements DownloadTaskListener
	{
		@Override
		public void startConnecting(DownloadTask task, int taskCount,
				int loadedTaskCount) {
			downloadTasks.put(task.pkg, task);
		}

		@Override
		public void downloadStarted(DownloadTask task, int taskCount,
				int loadedTaskCount, long totalSize) {
			downloadTasks.put(task.pkg, task);
		}

		@Override
		public void downloadProgress(final DownloadTask task, int taskCount,
				int loadedTaskCount, long downloaded, long totalSize) {
			downloadTasks.put(task.pkg, task);
		}

		
		@Override
		public void refreshUI() {

		}
		@Override
		public void downloadEnded(DownloadTask task, int taskCount,
				int loadedTaskCount) {
			downloadTasks.put(task.pkg, task);
		}

		@Override
		public void endConnecting(DownloadTask task, int taskCount,
				int loadedTaskCount, DownloadException result) {
			downloadTasks.put(task.pkg, task);
		}
		@Override
		public void downloadTaskDone(int taskCount, int loadedTaskCount,
				boolean isCanceled) {
			
		}

	}
	
}
