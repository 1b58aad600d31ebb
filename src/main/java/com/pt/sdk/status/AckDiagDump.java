package com.pt.sdk.status;

import com.pt.sdk.BaseStatus;

/**
 * SDD status acknowledging one RDD chunk by its sequence.
 */
public class AckDiagDump extends BaseStatus {
	public AckDiagDump(int code, String seq) {
		super(Type.DIAG_DUMP, code);
		if (seq != null)
			getKV().put(Key.SEQ.value(), seq);
	}
}
