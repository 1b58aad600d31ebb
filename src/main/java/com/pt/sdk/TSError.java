package com.pt.sdk;

/**
 * Error reported to a tracker state observer: a code and its cause.
 */
public class TSError {
	public final Integer mCode;
	public final String mCause;

	public TSError() {
		this(-1, "Device sync failed");
	}

	public TSError(Integer code, String cause) {
		mCode = code;
		mCause = cause;
	}

	public String toString() {
		return mCode + ":" + mCause;
	}
}
