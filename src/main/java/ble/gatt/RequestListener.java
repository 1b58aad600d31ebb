/*
 * Adapts a Kotlin two-argument function to the SDK's RequestHandler, so each received context and
 * request reach it.
 */
package ble.gatt;

import android.content.Context;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.RequestHandler;

import kotlin.jvm.functions.Function2;

final class RequestListener implements RequestHandler {
    private final Function2 listener;

    @Override
    public final void onRecv(Context p0, BaseRequest p1) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(p0, "p0");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(p1, "p1");

        // The listener's result is discarded after a non-null check; a null result throws.
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(this.listener.invoke(p0, p1), "invoke(...)");
    }

    RequestListener(Function2 listener) {
        this.listener = listener;
    }
}
