/*
 * Carries a numeric result code and optional cause text. The default constructor gives code 1 with
 * no cause.
 */
package com.priratia.wqlib;

import android.text.TextUtils;

public class OperationResult {
    public int code;
    public String cause;

    public OperationResult() {
        code = 1;
        cause = null;
    }

    public OperationResult(int resultCode, String resultCause) {
        code = resultCode;
        cause = resultCause;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        str.append("Result: ");
        str.append(code);

        if (!TextUtils.isEmpty(cause)) {
            // There is no separator, so code 5 with cause "timeout" prints "Result: 5Cause:
            // timeout".
            str.append("Cause: ");
            str.append(cause);
        }

        return str.toString();
    }


}
