package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

/**
 * Announces a firmware file before its binary frames: file id (type), name and size.
 */
public class FileTransferStart extends BaseRequest {
	public FileTransferStart(String fileId, String fileName, int size) {
		super(Type.FT_START);
		getKV().put(Key.FID.value(), fileId);
		getKV().put(Key.FN.value(), fileName);
		getKV().put(Key.SIZE.value(), Integer.toString(size));
	}
}
