package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

/**
 * Reads the file update status "u" of an RFE request the tracker sends after a file transfer.
 */
public class FileUpdateEventHandler {

	public enum FUP_STATUS {
		FILE_OK("0"), FILE_CRC_ERROR("1"), FILE_SIZE_ERROR("2"), FILE_WRITE_ERROR("3"), UNKNOWN("?");

		final String value;

		FUP_STATUS(String value) {
			this.value = value;
		}

		public static FUP_STATUS fromString(String x) {
			for (FUP_STATUS s : values()) {
				if (s.value.equals(x))
					return s;
			}
			return UNKNOWN;
		}
	}

	private final FUP_STATUS mStatus;

	public FileUpdateEventHandler(BaseRequest req) {
		if (!req.containsKey(BaseRequest.Key.fus))
			throw new IllegalArgumentException("File update status not found!");
		mStatus = FUP_STATUS.fromString(req.getValue(BaseRequest.Key.fus));
	}

	public FUP_STATUS getUpdateStatus() {
		return mStatus;
	}
}
