/*
 * Callbacks for the stages of one download task, each given the task count and loadedTaskCount;
 * downloadTaskDone reports the end with a cancel flag, and refreshUI takes no arguments.
 */
package com.obvivio.launcher.theme.ios10.download;

public interface DownloadTaskListener {
	
	void	startConnecting(DownloadTask task, int taskCount, int loadedTaskCount);
	
	void	downloadStarted(DownloadTask task, int taskCount, int loadedTaskCount, long totalSize);

	void	downloadProgress(DownloadTask task, int taskCount, int loadedTaskCount, long downloaded, long totalSize);
	
	void	endConnecting(DownloadTask task, int taskCount, int loadedTaskCount, DownloadException e);

	void	downloadEnded(DownloadTask task, int taskCount, int loadedTaskCount);

	void	downloadTaskDone(int taskCount, int loadedTaskCount, boolean isCanceled);
	
	void	refreshUI();
}
