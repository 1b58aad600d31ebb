/*
 * Two-argument Kotlin lambda taking a context and a request: it extracts the request's
 * TelemetryEvent, passes it to the service's dispatchEvent and acknowledges the request to
 * TrackerService. The context argument is only null-checked.
 */
package ble.gatt;

import android.content.Context;
import android.util.Log;

import app.crash.ErrorLogger;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.TelemetryEvent;
import com.pt.sdk.TrackerService;
import com.pt.sdk.request.TelemetryEventHandler;
import com.pt.sdk.status.AckEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class TelemetryReceiver extends Lambda implements Function2 {
    final TrackerTelemetryService service;

    TelemetryReceiver(TrackerTelemetryService service) {
        // The arity 2 matches the two arguments invoke accepts.
        super(2);
        this.service = service;
    }

    // Every request is acknowledged, whether or not its telemetry could be handled.
    public final void onTelemetry(Context context, BaseRequest request) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "<anonymous parameter 0>");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(request, "request");

        try {
            // Building TelemetryEventHandler reads the event out of the request; a failure there
            // or in dispatchEvent lands in the catch.
            TelemetryEvent telemetryEvent = (new TelemetryEventHandler(request)).mTm;
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(telemetryEvent, "telemetryEvent");
            TrackerTelemetryService.dispatchEvent(this.service, telemetryEvent);
        } catch (Exception e) {
            // The log text includes the request's key-value contents, and ErrorLogger receives it
            // only in debug mode.
            String msg = "Bad Vbus Data Event " + request.getKV().toString();
            Log.e(TrackerTelemetryService.getTag(this.service), msg, e);
            if(this.service.getDevicePrefs().isDebugMode()) {
                ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                String tag = TrackerTelemetryService.getTag(this.service);
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) tag, "TAG");
                errorLogger.logMessage(tag, msg, e);
            }
        } finally {
            // The acknowledgement carries status 0 and echoes the request's SEQ and DATE values.
            AckEvent ackEvent = new AckEvent(0, request.getValue(BaseRequest.Key.SEQ), request.getValue(BaseRequest.Key.DATE));
            TrackerService.getInstance().sendStatus(ackEvent);
        }

    }

    @Override
    public Object invoke(Object context, Object request) {
        // The casts throw ClassCastException for other argument types; the return value is always
        // Unit.
        this.onTelemetry((Context)context, (BaseRequest)request);
        return Unit.INSTANCE;
    }
}
