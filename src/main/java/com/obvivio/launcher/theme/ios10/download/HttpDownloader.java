/*
 * Streams the body of one HTTP request into an OutputStream in 4 KiB chunks. Along the way it
 * reports start, throttled progress and end to an optional DownloadListener, and saves the task's
 * size and ongoing state. download(OutputStream) drives repeated single attempts through
 * download(OutputStream, long), resuming with a Range header from the byte count carried by each
 * DownloadException. cancel() sets a flag that the read loop checks, and it aborts the request
 * while one is in flight. totalSize and the cancel and in-flight flags are fields shared by every
 * attempt on the instance.
 */
package com.obvivio.launcher.theme.ios10.download;

import android.content.Context;
import android.util.Log;

import com.obvivio.launcher.theme.ios10.ThemeApplication;
import com.obvivio.launcher.theme.ios10.net.MyHttpClient;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpDownloader {
	private MyHttpClient mHttpApi;
	/**
	 * One request object serves every attempt; a resuming attempt sets a Range header on it, and
	 * cancel() aborts it.
	 */
	private HttpRequestBase mHttpRequest;
	private Context mContext;
	private DownloadTask mDownloadTask;

	private static String TAG = "DownloadTask";

	public interface DownloadListener {
		public void downloadStarted(DownloadTask task, long totalSize);

		public void downloadProgress(DownloadTask task, long downloaded,
				long totalSize);

		public void downloadEnded(DownloadTask task);
	}

	/**
	 * Total attempts in download(OutputStream), counting the first one.
	 */
	private static final int MAX_RETRY = 3;
	private long totalSize;
	private static final int DEFAULT_CHUNK_SIZE = 4 * 1024;

	private static final int DEFAULT_REFRESH_RATE = 1000;
	private DownloadListener listener = null;
	/**
	 * Cleared at the start of each single attempt, so only a cancel() made during an attempt stops
	 * it.
	 */
	private boolean mCancel = false;
	/**
	 * True from just before the request executes until the attempt's finally block; this is the
	 * window in which cancel() aborts the request.
	 */
	private boolean mRequest = false;

	/**
	 * Without a task argument, a new DownloadTask receives the size and state updates.
	 */
	public HttpDownloader(MyHttpClient httpApi, 
			HttpRequestBase httpRequest) {
		this(new DownloadTask(), httpApi, httpRequest);
	}
	
	public HttpDownloader(DownloadTask downloadTask,MyHttpClient httpApi,
			HttpRequestBase httpRequest) {
		this(downloadTask, httpApi, httpRequest, null);
	}
	
	public HttpDownloader(DownloadTask downloadTask,MyHttpClient httpApi,
			HttpRequestBase httpRequest, DownloadListener listener) {
		mHttpApi = httpApi;
		mHttpRequest = httpRequest;
		mDownloadTask = downloadTask;
		this.listener = listener;
		mContext = ThemeApplication.getInstance().getApplicationContext();
	}
	

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Each DownloadException before the third attempt resumes from its partial length. The third
	 * one, or one after cancel(), is rethrown. Other exceptions, including a refused resume,
	 * propagate at once. os is closed once the attempts are over.
	 */
	public long download(OutputStream os) throws Exception {
		int retry = 0;
		long partialLength = 0;
		// Each attempt closes the stream it is given, so the attempts write through one whose
		// close does nothing, and the next attempt writes on into os.
		OutputStream attempts = new FilterOutputStream(os) {
			@Override
			public void write(byte[] buffer, int start, int count) throws IOException {
				out.write(buffer, start, count);
			}

			@Override
			public void close() {
			}
		};
		try {
			while (true) {
				retry++;
				try {
					if (partialLength == 0) {
						// An offset of -1 sends no Range header, so the attempt expects a 200
						// reply.
						partialLength = download(attempts, -1);
					} else {
						Log.d(TAG, "Resuming download at " + partialLength);
						partialLength = download(attempts, partialLength);
					}
					break;
				} catch (DownloadException e) {
					if (retry < MAX_RETRY && !isDownloadCancelled()) {
						// A partial length of 0, as after an HTTP error on a fresh attempt, restarts
						// the download from the start.
						partialLength = e.getPartialLength();
					} else {
						throw e;
					}
				}
			}
		} finally {
			os.close();
		}
		// Taken from the last attempt and counted from byte 0, because each resumed attempt starts
		// its count at the offset.
		return partialLength;
	}


	/**
	 * Runs a single attempt with no retries, and the stream is closed when it returns or fails.
	 */
	public long resume(OutputStream os, long startOffset) throws Exception {
		return download(os, startOffset);
	}

	
	public void cancel() {
		Log.d(TAG, "Cancelling current download");
		mCancel = true;
		// With no request in flight, only the flag stops the download, and the read loop checks it
		// after each read.
		if(mRequest)
		{
			mHttpRequest.abort();
		}
	}


	private boolean isDownloadCancelled() {
		return mCancel;
	}


	public long download(OutputStream os, long startOffset) throws Exception {
		mCancel = false;
		long downloadedSize = 0;

		// Counting from the offset makes progress and the returned value positions in the file,
		// not bytes of this reply.
		if (startOffset > 0) {
			downloadedSize = startOffset;
		}

		InputStream is = null;
		boolean errorWritingStream = false;
		try 
		{
			boolean isResume = false;
			if (startOffset > 0) {
				mHttpRequest.setHeader("Range", "bytes=" + startOffset + "-");
				isResume = true;
			}
			mRequest = true;
			HttpResponse httpResponse = mHttpApi.executeHttpRequest(mHttpRequest);
			int respCode = httpResponse.getStatusLine().getStatusCode();
			Log.d(TAG, "Response is: " + respCode);
			HttpEntity entity = httpResponse.getEntity();
			// Adds the offset back to the reply's length; resuming at 1000 with a reply length of
			// 4000 gives 5000.
			totalSize = entity.getContentLength() + (startOffset > 0 ? startOffset : 0);

			if (listener != null) {
				// Called before the status is checked, so a listener hears of a start even for a
				// reply that then fails.
				listener.downloadStarted(mDownloadTask, totalSize);
			}

			boolean isOk = false;
			if (isResume) {
				// 206 means the range was honoured; 416 returns startOffset with no downloadEnded
				// call, and os is closed by the finally block.
				if (respCode == 206) {
					isOk = true;
				} else if (respCode == 416) {
					// requested range not satisfiable: nothing more to fetch
					return startOffset;
				} else {
					Log.d(TAG, "Server refused resuming download");
					// A plain Exception, not a DownloadException, so download(OutputStream) passes
					// it on without retrying.
					throw new Exception("Cannot resume download");
				}
			} else {
				if (respCode == 200) {
					isOk = true;
				}
			}

			if (!isOk) {
				Log.e(TAG, "Http request failed. Server replied: " + respCode+", url:"+mDownloadTask.downloadUrl);
				// Reached only on a fresh attempt, so downloadedSize is 0 here.
				throw new DownloadException("HTTP error code: " + respCode,
						downloadedSize, 7, respCode);
			}

			// taskSize is rewritten and STATE_ONGOING saved only when it was unset or differs from the
			// new total, and only for a reply whose body is the file.
			if(mDownloadTask.taskSize > 0)
			{
                //exist saved download task and not launch by the download page
                //by now, should set the real totalsize in here.
				if(mDownloadTask.taskSize  != totalSize)
				{
					mDownloadTask.taskSize = totalSize;
					mDownloadTask.updateState(mContext, DownloadTask.STATE_ONGOING);
				}
			}
			else
			{
				mDownloadTask.taskSize = totalSize;
				mDownloadTask.updateState(mContext, DownloadTask.STATE_ONGOING);
			}

			is = new InputStreamWrapper(entity.getContent(), entity);
			byte[] data = new byte[DEFAULT_CHUNK_SIZE];
			
			int n = 0;
			long lastListened = 0;
			while (true) {
				n = is.read(data);
				// Cancel is checked after each read, so a chunk already read when cancel() arrives
				// is not written.
				if (n == -1 || isDownloadCancelled()) {
					break;
				}

				try {
					// A write failure ends the loop, and its exception is raised only after both
					// streams are closed.
					os.write(data, 0, n);
				} catch (IOException ioe) {
					Log.e(TAG, "Cannot write output stream", ioe);
					errorWritingStream = true;
					break;
				}
				downloadedSize += n;

				long now = System.currentTimeMillis();
				// lastListened starts at 0, so the first chunk always reports progress; after
				// that, reports are at least one second apart.
				if(listener != null && now - lastListened > DEFAULT_REFRESH_RATE) {
					lastListened = now;
					listener.downloadProgress(mDownloadTask, downloadedSize, totalSize);
				}
			}
		} 
		catch (IOException ex) {
			// An abort from cancel() surfaces as an IOException and becomes a cancelled
			// DownloadException with the bytes so far.
			if (isDownloadCancelled()) {
				throw new DownloadException("Download cancelled",downloadedSize, 1);
			}
			Log.e(TAG, "Http download failed with a io error " + downloadedSize,ex);
			// Other read failures carry the bytes so far, which download(OutputStream) uses as the
			// resume offset.
			throw new DownloadException(ex.getMessage(), downloadedSize, 6);
		}
		finally {
			mRequest = false;
			// Because os is closed here, download(OutputStream) passes a wrapper whose close does
			// nothing.
			if (os != null) {
				try {
					os.close();
				} catch (IOException ioE) {
					ioE.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException ioE) {
					ioE.printStackTrace();
				}
			}
		}

		// A cancel seen by the read loop ends without an IOException, so it is reported here;
		// mCancel stays set, so download(OutputStream) rethrows instead of retrying.
		if (isDownloadCancelled()) {
			throw new DownloadException("Download cancelled", downloadedSize, 1);
		}

		if (errorWritingStream) {
			throw new DownloadException("Cannot write output stream", 6L);
		}

		if(listener != null) {
			// Only a complete read, with no cancel and no write error, reaches downloadEnded.
			listener.downloadEnded(mDownloadTask);
		}

		return downloadedSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * Passes every call to the entity's stream; close also calls consumeContent on the entity
	 * after closing that stream.
	 */
	private class InputStreamWrapper extends InputStream {

		private InputStream is;
		private HttpEntity entity;

		public InputStreamWrapper(InputStream is, HttpEntity entity) {
			this.is = is;
			this.entity = entity;
		}

		/*
		 * @see java.io.InputStream#available()
		 */
		public int available() throws IOException {
			return is.available();
		}

		/*
		 * @see java.io.InputStream#close()
		 */
		public void close() throws IOException {
			is.close();
			entity.consumeContent();
		}

		/*
		 * @see java.io.InputStream#mark(int)
		 */
		public void mark(int readlimit) {
			is.mark(readlimit);
		}

		/*
		 * @see java.io.InputStream#markSupported()
		 */
		public boolean markSupported() {
			return is.markSupported();
		}

		/*
		 * @see java.io.InputStream#read()
		 */
		public int read() throws IOException {
			return is.read();
		}

		/*
		 * @see java.io.InputStream#read(byte[])
		 */
		public int read(byte[] buffer) throws IOException {
			return is.read(buffer);
		}

		/*
		 * @see java.io.InputStream#read(byte[], int, int)
		 */
		public int read(byte[] buffer, int offset, int length)
				throws IOException {
			return is.read(buffer, offset, length);
		}

		/*
		 * @see java.io.InputStream#reset()
		 */
		public void reset() throws IOException {
			is.reset();
		}

		/*
		 * @see java.io.InputStream#skip(long)
		 */
		public long skip(long byteCount) throws IOException {
			return is.skip(byteCount);
		}

	}


}
