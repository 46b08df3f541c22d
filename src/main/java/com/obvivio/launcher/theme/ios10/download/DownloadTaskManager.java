package com.obvivio.launcher.theme.ios10.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obvivio.launcher.theme.ios10.ThemeApplication;
import com.obvivio.launcher.theme.ios10.net.ConnectionListener;
import com.obvivio.launcher.theme.ios10.net.HttpController;
import com.obvivio.launcher.theme.ios10.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download queue. Its tasks are the rows of the download table; they are loaded one at a time
 * and fetched on a thread of the manager's own, so that a pause reaches a running download.
 */
public class DownloadTaskManager {

	private static final String TAG = "DownloadTaskManager";
	private static DownloadTaskManager mInstance;

	private final Context mContext;
	/** Listeners may remove themselves inside a callback. */
	private final List<DownloadTaskListener> mListeners = new CopyOnWriteArrayList<DownloadTaskListener>();
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private DownloadTask mCurrentTask;
	private HttpDownloader mCurrentDownloader;
	private boolean mCurrentCancelled;
	/** Set by a go-on that reaches the loading task, so that its stop leaves the row waiting. */
	private boolean mResumeCurrent;
	private int mLoadedCount;

	private final HttpDownloader.DownloadListener mDownloadListener = new HttpDownloader.DownloadListener() {

		@Override
		public void downloadStarted(DownloadTask task, long totalSize) {
			stopIfCancelled();
			for (DownloadTaskListener listener : mListeners) {
				listener.downloadStarted(task, getTaskCount(), mLoadedCount, totalSize);
			}
		}

		@Override
		public void downloadProgress(DownloadTask task, long downloaded, long totalSize) {
			for (DownloadTaskListener listener : mListeners) {
				listener.downloadProgress(task, getTaskCount(), mLoadedCount, downloaded, totalSize);
			}
		}

		@Override
		public void downloadEnded(DownloadTask task) {
			// Reported by the manager once the file is in place and the row finished.
		}
	};

	private DownloadTaskManager() {
		mContext = ThemeApplication.getInstance().getApplicationContext();
	}

	public static synchronized DownloadTaskManager getInstance() {
		if (mInstance == null) {
			mInstance = new DownloadTaskManager();
		}
		return mInstance;
	}

	public void addListener(DownloadTaskListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(DownloadTaskListener listener) {
		mListeners.remove(listener);
	}

	private int getTaskCount() {
		return DownloadTask.getDownloadingCount();
	}

	public void addDownloadTask(DownloadTask task) {
		DownloadTask.addDownloadTask(mContext, task);
		startDownloadTask();
	}

	/**
	 * Starts the next waiting task unless one is loading.
	 */
	public synchronized void startDownloadTask() {
		if (mCurrentTask != null) {
			return;
		}
		final DownloadTask task = DownloadTask.loadOneDownloadingTask(mContext, 0);
		if (task == null) {
			return;
		}
		mCurrentTask = task;
		mCurrentCancelled = false;
		mResumeCurrent = false;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(task);
			}
		});
	}

	/**
	 * Tasks sent in carry type and pkg, not their row id, so the row is found by those.
	 */
	private DownloadTask getStoredTask(DownloadTask task) {
		return DownloadTask.getDownloadTask(mContext, task.type, task.pkg);
	}

	public void pauseDownloadTask(DownloadTask task) {
		DownloadTask stored = getStoredTask(task);
		if (stored != null) {
			stored.updateState(mContext, DownloadTask.STATE_PAUSE);
		}
		cancelCurrent(task);
	}

	public void goOnDownloadTask(DownloadTask task) {
		DownloadTask stored = getStoredTask(task);
		synchronized (this) {
			if (stored != null) {
				stored.updateState(mContext, DownloadTask.STATE_WAIT);
			}
			mResumeCurrent |= isCurrent(task);
		}
		startDownloadTask();
	}

	/**
	 * Removes the row and the task's files, loaded or not.
	 */
	public void deleteDownloadTask(DownloadTask task) {
		DownloadTask stored = getStoredTask(task);
		String url = stored != null ? stored.downloadUrl : task.downloadUrl;
		cancelCurrent(task);
		DownloadTask.deleteDownloadTask(mContext, task);
		if (!TextUtils.isEmpty(url)) {
			Util.deleteFile(Util.getDownloadingFilePath(url));
			Util.deleteFile(Util.getDownloadedFilePath(url));
			Util.deleteFile(getPrivateFile(url));
		}
	}

	public void pauseAllTasks() {
		DownloadTask.pauseAllDownloadingTasks();
		cancelCurrent(null);
	}

	public void goonAllTasks() {
		synchronized (this) {
			DownloadTask.goonAllAutoDownloadingTasks();
			mResumeCurrent |= isCurrent(null);
		}
		startDownloadTask();
	}

	/**
	 * @param state one of ConnectionListener's CONN_* values
	 */
	public void onConnectionStateChanged(int state) {
		if (state == ConnectionListener.CONN_NONE) {
			pauseAllTasks();
		} else {
			goonAllTasks();
		}
	}

	/**
	 * Whether a task is loading and it is the given one, or whichever it is for null.
	 */
	private boolean isCurrent(DownloadTask task) {
		return mCurrentTask != null && (task == null
				|| (mCurrentTask.type == task.type && TextUtils.equals(mCurrentTask.pkg, task.pkg)));
	}

	/**
	 * HttpDownloader forgets a cancel that came before its request was sent, so it is repeated
	 * once the response has come.
	 */
	private synchronized void stopIfCancelled() {
		if (mCurrentCancelled && mCurrentDownloader != null) {
			mCurrentDownloader.cancel();
		}
	}

	private synchronized void cancelCurrent(DownloadTask task) {
		if (isCurrent(task)) {
			mCurrentCancelled = true;
			if (mCurrentDownloader != null) {
				mCurrentDownloader.cancel();
			}
		}
	}

	/**
	 * Without an SD card the file stays in the app's files folder under its ".tmp" name.
	 */
	private File getPrivateFile(String url) {
		return mContext.getFileStreamPath(Util.getFileNameFromUrl(url) + Util.DOWNLOADING_FILE_EXT);
	}

	/**
	 * Runs on the manager's thread. A paused file resumes from the length of its ".tmp" file.
	 */
	private void download(DownloadTask task) {
		String url = task.downloadUrl;
		task.updateState(mContext, DownloadTask.STATE_ONGOING);
		for (DownloadTaskListener listener : mListeners) {
			listener.startConnecting(task, getTaskCount(), mLoadedCount);
		}
		boolean sdcard = Util.isSDCardAvailable();
		DownloadException error = null;
		try {
			File file = sdcard ? new File(Util.getDownloadingFilePath(url)) : getPrivateFile(url);
			long offset = file.length();
			HttpDownloader downloader = HttpController.getInstance().downloadFile(task, url, mDownloadListener);
			FileOutputStream os;
			synchronized (this) {
				if (mCurrentCancelled) {
					throw new DownloadException("Download cancelled", offset, 1);
				}
				mCurrentDownloader = downloader;
				// Opened under the lock, so that a delete that cancels this task removes the file.
				os = new FileOutputStream(file, offset > 0);
			}
			try {
				if (offset > 0) {
					downloader.resume(os, offset);
				} else {
					downloader.download(os);
				}
			} finally {
				os.close();
			}
			if (sdcard) {
				file.renameTo(new File(Util.getDownloadedFilePath(url)));
			}
			task.updateState(mContext, DownloadTask.STATE_FINISH);
			mLoadedCount++;
			for (DownloadTaskListener listener : mListeners) {
				listener.downloadEnded(task, getTaskCount(), mLoadedCount);
			}
		} catch (DownloadException e) {
			error = e;
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + url, e);
			error = new DownloadException(6, String.valueOf(e.getMessage()));
		}
		synchronized (this) {
			if (error != null && !mResumeCurrent) {
				task.updateState(mContext, DownloadTask.STATE_PAUSE);
			}
		}
		for (DownloadTaskListener listener : mListeners) {
			listener.endConnecting(task, getTaskCount(), mLoadedCount, error);
		}
		boolean idle;
		synchronized (this) {
			mCurrentTask = null;
			mCurrentDownloader = null;
			startDownloadTask();
			idle = mCurrentTask == null;
		}
		if (idle) {
			for (DownloadTaskListener listener : mListeners) {
				listener.downloadTaskDone(getTaskCount(), mLoadedCount, error != null);
			}
			mLoadedCount = 0;
		}
	}
}
