/*
 * Carries a download failure's message together with a numeric error code, an HTTP status and the
 * count of bytes already written, so a caller can resume from the partial length. The shorter
 * constructors fill in zero for the values they omit. toString appends all three numbers to the
 * message.
 */
package com.obvivio.launcher.theme.ios10.download;

/**
 * A failed or cancelled download. The partial length is the number of bytes already done, from
 * which HttpDownloader resumes.
 */
public class DownloadException extends Exception {

	private final long mPartialLength;
	private final long mErrorCode;
	private final int mHttpStatus;

	public DownloadException(String message, long partialLength, long errorCode, int httpStatus) {
		super(message);
		mPartialLength = partialLength;
		mErrorCode = errorCode;
		mHttpStatus = httpStatus;
	}

	public DownloadException(String message, long partialLength, int errorCode) {
		this(message, partialLength, errorCode, 0);
	}

	public DownloadException(int errorCode, String message) {
		this(message, 0, errorCode, 0);
	}

	public DownloadException(String message, long errorCode) {
		this(message, 0, errorCode, 0);
	}

	public long getPartialLength() {
		return mPartialLength;
	}

	@Override
	public String toString() {
		return super.toString() + " (error " + mErrorCode + ", http " + mHttpStatus + ", partial "
				+ mPartialLength + ")";
	}
}
