/*
 * Mirrors download progress into one status-bar notification per task, keyed by the task's mId,
 * and turns taps on those notifications back into download actions. As a DownloadTaskManager
 * listener it maps start, progress, interruption and completion events to a notification built
 * from a custom layout. Each tap sends a broadcast carrying the task and a per-instance random
 * token, and the registered receiver drops any broadcast whose token does not match before
 * pausing, resuming, opening or installing. Notification updates are posted to a Handler bound to
 * the thread that first called getInstance.
 */
package com.obvivio.launcher.theme.ios10.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.obvivio.launcher.theme.ios10.R;
import com.obvivio.launcher.theme.ios10.ThemeApplication;
import com.obvivio.launcher.theme.ios10.download.DownloadException;
import com.obvivio.launcher.theme.ios10.download.DownloadTask;
import com.obvivio.launcher.theme.ios10.download.DownloadTaskListener;
import com.obvivio.launcher.theme.ios10.download.DownloadTaskManager;

import java.io.File;
import java.lang.reflect.Method;
import java.security.SecureRandom;

public class WidgetNotificationManager implements DownloadTaskListener {

	private static String TAG = "WidgetNotificationManager";
	private static WidgetNotificationManager mInstance = null;
	private NotificationManager mNotificationManager;
	private Context mContext;
	private Handler mHandler;
	private String REDOWNLOAD_ACTION = "reDownloadApp";
	private String PAUSE_ACTION = "pauseDownload";
	private String OPEN_ACTION = "openAPP";
	private String INSTALL_ACTION = "istallApp";
	private static final String EXTRA_TOKEN = "token";
	/**
	 * New random value for each instance, so taps on notifications built before a process restart
	 * carry a token that no longer matches and are ignored.
	 */
	private final String mToken = Long.toHexString(new SecureRandom().nextLong());
	
	private WidgetNotificationManager(){
		super();
		mContext = ThemeApplication.getInstance().getApplicationContext();
		// A Handler with no Looper argument binds to the creating thread, so the first getInstance
		// call must come from a thread with a Looper.
		mHandler = new Handler();
		mNotificationManager =  (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);	
		DownloadTaskManager.getInstance().addListener(this);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(REDOWNLOAD_ACTION);
		intentFilter.addAction(PAUSE_ACTION);
		intentFilter.addAction(OPEN_ACTION);
		intentFilter.addAction(INSTALL_ACTION);
		// Registered on the application context so it keeps receiving for as long as the process
		// lives.
		mContext.registerReceiver(onClickReceiver, intentFilter);
	}
	
	public static WidgetNotificationManager getInstance(){
		if(mInstance == null)
			mInstance = new WidgetNotificationManager();
		// A finished download removes the listener, so it is added again for the next one.
		DownloadTaskManager.getInstance().addListener(mInstance);
		return mInstance;
	}
	
	public void cancelAppUpdateNotification(int id){
		mNotificationManager.cancel(id);
	}
	
	BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			try {
				// Checked before reading any extras; a broadcast without this instance's token
				// does nothing.
				if (!mToken.equals(data.getStringExtra(EXTRA_TOKEN))) {
					return;
				}
				if(data.getAction().equals(REDOWNLOAD_ACTION)){
					DownloadTask task = data.getParcelableExtra("task");
					DownloadTaskManager.getInstance().goOnDownloadTask(task);
				}else if(data.getAction().equals(PAUSE_ACTION)){
					DownloadTask task = data.getParcelableExtra("task");
					DownloadTaskManager.getInstance().pauseDownloadTask(task);
				} else if (data.getAction().equals(OPEN_ACTION)) {
					DownloadTask task = data.getParcelableExtra("task");
					NotificationManager notificationManager =
							(NotificationManager) context.getSystemService(
									Context.NOTIFICATION_SERVICE);
					// mId's string form must parse as an int, otherwise NumberFormatException is
					// thrown and caught below.
					notificationManager.cancel(Integer.parseInt(String.valueOf(task.mId)));
					collapseStatusBar(context);
					PackageUtil.startApp(task.pkg);
				}else if(data.getAction().equals(INSTALL_ACTION)){
					DownloadTask task = data.getParcelableExtra("task");
					NotificationManager notificationManager =
							(NotificationManager) context.getSystemService(
									Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(Integer.parseInt(String.valueOf(task.mId)));
					collapseStatusBar(context);
					String pathString = Util.getDownloadedFilePath(task.downloadUrl);
					File file = new File(pathString);
					// A missing or empty finished file falls back to the ".tmp" name inside the
					// app's private files directory.
					if (!file.exists() || file.length() <= 0) {
						pathString = mContext.getFileStreamPath(
								Util.getFileNameFromUrl(task.downloadUrl) + Util.DOWNLOADING_FILE_EXT)
								.toString();
					}
					// Exceptions from any branch, including a null task extra, are caught below
					// and only printed.
					PackageUtil.installApkNormal(pathString);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void startConnecting(final DownloadTask task, final int totalTask,
			final int progressTask) {
		Log.i(TAG, "Widget........startConnecting" + task.mId);
	}

	@Override
	public void downloadStarted(final DownloadTask task, final int totalTask,
			final int progressTask, long totalSize) {
		Log.i(TAG, "Widget........downloadStarted");
		
		// State 1 is "started", 2 is "interrupted" and 3 is "finished", matching the switch in
		// refreshDownloadState.
		refreshDownloadState(1, task);
	}

	@Override
	public void downloadProgress(DownloadTask task, int totalTask,
			int progressTask, final long progressSize, final long totalSize) {
		Log.i(TAG, "widget ....downloadProgress" + totalSize +".....progressSize" + progressSize);
		// Stored so an interruption can redraw the bar at the last percentage; for example 512,000
		// of 2,048,000 bytes gives 25. A totalSize of 0 makes the float division give
		// Integer.MAX_VALUE, or 0 when progressSize is also 0.
		task.currDownloadSize = (int)((float)(progressSize * 100) / totalSize);
		refreshDownloadProgress((int) ((float) (progressSize * 100) / totalSize), task);
	}
	
	@Override
	public void downloadEnded(DownloadTask task, int totalTask,
			int progressTask) {
		Log.i(TAG, "widget ....downloadEnded");
		refreshDownloadState(3, task);
	}
	
	@Override
	public void endConnecting(final DownloadTask task, final int totalTask,
			final int progressTask, final DownloadException result) {
		Log.i(TAG, "widget ....endConnecting" + result);	
		// A null result means the download succeeded; any DownloadException shows the interrupted
		// state with a resume button instead.
		if(result == null)
		{
			// Removed only on success; getInstance adds it back for the next download.
			DownloadTaskManager.getInstance().removeListener(this);
			refreshDownloadState(3, task);
		}
		else
			refreshDownloadState(2, task);
		
	}
	
	@Override
	public void downloadTaskDone(int totalTask, int progressTask,
			boolean breakdown) {
	}

	
	@Override
	public void refreshUI() {}

	private void refreshDownloadState(final int downloadState, final DownloadTask task){
		final RemoteViews remoteViews = new RemoteViews(ThemeApplication.getInstance().getPackageName(), 
				R.layout.x_lay_notification);
		remoteViews.setTextViewText(R.id.lay_notification_tv_content, task.title);

		// A builder for each notification: build() hands back the builder's one Notification,
		// so a shared builder would give every notification the last content set on it.
		Notification.Builder builder = new Notification.Builder(mContext);
		builder.setTicker(mContext.getString(R.string.download_new));
		builder.setContentTitle("");
		builder.setContentText("");
		builder.setContent(remoteViews);
		builder.setAutoCancel(true);
		// The notification is built before the views are filled in, but the layout changes inside
		// the Runnable are made before notify, so the posted notification shows them.
		final Notification sNotification = builder.build();
		sNotification.icon = R.drawable.ic_launcher_small;
		sNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mHandler.post(new Runnable(){
			public void run() {
				switch(downloadState){
				case 1://已经开始
					remoteViews.setTextViewText(R.id.lay_notification_tv_state, mContext.getString(R.string.notification_pause));
					remoteViews.setImageViewResource(R.id.lay_notification_download, R.drawable.notification_pause);
						
					Intent pauseIntent = new Intent(PAUSE_ACTION);
					pauseIntent.putExtra("task", task);
					pauseIntent.putExtra(EXTRA_TOKEN, mToken);
					// Request code mId with FLAG_UPDATE_CURRENT makes a later intent with the same
					// action for this task replace the extras of the earlier one rather than
					// create another.
					PendingIntent pausePendIntent = PendingIntent.getBroadcast(mContext,
							Integer.parseInt(String.valueOf(task.mId)), pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					remoteViews.setOnClickPendingIntent(R.id.main, pausePendIntent);
					mNotificationManager.notify(Integer.parseInt(String.valueOf(task.mId)), sNotification);
					break;
				case 2://下载中断
					remoteViews.setTextViewText(R.id.lay_notification_tv_state, mContext.getString(R.string.notification_start));
					remoteViews.setImageViewResource(R.id.lay_notification_download, R.drawable.notification_down);
					
					// Uses the percentage saved by downloadProgress, so an interruption before any
					// progress event shows 0%.
					int progress = Integer.parseInt(String.valueOf(task.currDownloadSize));
					remoteViews.setTextViewText(R.id.lay_notification_progress_text, progress +  "%");
					remoteViews.setProgressBar(R.id.lay_notification_progress, 100, progress, false);
					
					Intent redownloadIntent = new Intent(REDOWNLOAD_ACTION);
					redownloadIntent.putExtra("task", task);
					redownloadIntent.putExtra(EXTRA_TOKEN, mToken);
					PendingIntent redownloadPendIntent = PendingIntent.getBroadcast(mContext,
							Integer.parseInt(String.valueOf(task.mId)), redownloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					remoteViews.setOnClickPendingIntent(R.id.main, redownloadPendIntent);
					mNotificationManager.notify(Integer.parseInt(String.valueOf(task.mId)), sNotification);
					break;
				case 3://下载完成
					remoteViews.setTextViewText(R.id.lay_notification_progress_text, "100%");
					remoteViews.setProgressBar(R.id.lay_notification_progress, 100, 100, false);
					
					// Redundant with the flag set above; auto-cancel makes a tap dismiss the
					// notification.
					sNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					if(PackageUtil.isInstalledApk(mContext, task.pkg)) {
						remoteViews.setTextViewText(R.id.lay_notification_tv_state, mContext.getString(R.string.install_finish));
						// 已安装时不再显示通知
						mNotificationManager.cancel(Integer.parseInt(String.valueOf(task.mId)));
					} else {
						Intent openIntent = new Intent(INSTALL_ACTION);
						remoteViews.setTextViewText(R.id.lay_notification_tv_state, mContext.getString(R.string.download_finish));
						openIntent.putExtra("task", task);
						openIntent.putExtra(EXTRA_TOKEN, mToken);
						PendingIntent openPendIntent = PendingIntent.getBroadcast(mContext,
								Integer.parseInt(String.valueOf(task.mId)), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

						// The whole notification becomes the install tap target, not just one
						// view, and the progress bar and button are hidden.
						sNotification.contentIntent = openPendIntent;
						remoteViews.setViewVisibility(R.id.lay_notification_progress, View.GONE);
						remoteViews.setViewVisibility(R.id.lay_notification_download, View.GONE);
						mNotificationManager.notify(Integer.parseInt(String.valueOf(task.mId)), sNotification);
					}

					break;
				}
			}});
	}

	public static void collapseStatusBar(Context context) {
		try {
			// Reaches the hidden status bar service by reflection; API 16 and older expose
			// "collapse", newer versions "collapsePanels". Any failure is printed and ignored.
			Object statusBarManager = context.getSystemService("statusbar");
			Method collapse;
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
				collapse = statusBarManager.getClass().getMethod("collapse");
			else {
				collapse = statusBarManager.getClass().getMethod("collapsePanels");
			}
			collapse.invoke(statusBarManager);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 private void refreshDownloadProgress(final int progress, final DownloadTask task){
		 
		 // Builds a fresh notification for each progress event; posting it under the same mId
		 // replaces the previous one in the status bar.
		 mHandler.post(new Runnable(){
				public void run() {
					RemoteViews remoteViews = new RemoteViews(ThemeApplication.getInstance().getPackageName(), 
							R.layout.x_lay_notification);
					Notification.Builder builder = new Notification.Builder(mContext);
					builder.setTicker(mContext.getString(R.string.download_new));
					builder.setContentTitle("");
					builder.setContentText("");
					builder.setContent(remoteViews);
					builder.setAutoCancel(true);
					Notification sNotification = builder.build();
					sNotification.icon = R.drawable.ic_launcher_small;
					remoteViews.setProgressBar(R.id.lay_notification_progress, 100, progress, false);
					remoteViews.setTextViewText(R.id.lay_notification_progress_text, progress + "%");
					remoteViews.setTextViewText(R.id.lay_notification_tv_state, mContext.getString(R.string.notification_pause));
					remoteViews.setTextViewText(R.id.lay_notification_tv_content, task.title);
					remoteViews.setImageViewResource(R.id.lay_notification_download, R.drawable.notification_pause);
					
					Intent pauseIntent = new Intent(PAUSE_ACTION);
					pauseIntent.putExtra("task", task);
					pauseIntent.putExtra(EXTRA_TOKEN, mToken);
					PendingIntent pausePendIntent = PendingIntent.getBroadcast(mContext, 
							Integer.parseInt(String.valueOf(task.mId)), pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					// The pause button is rewired on every update, so it stays active while
					// progress keeps arriving.
					remoteViews.setOnClickPendingIntent(R.id.main, pausePendIntent);
					mNotificationManager.notify(Integer.parseInt(String.valueOf(task.mId)), sNotification);
				}});
	    }

	 
	
}
