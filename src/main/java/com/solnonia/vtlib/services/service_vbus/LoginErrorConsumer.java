/*
 * Handles an error raised at the login step of the vbus connection chain, and still completes an
 * ELD login. For any throwable it builds an ELD login event from the service's event factory and
 * background session, using the vehicle data held in the sticky VbusDataEvent on the default
 * EventBus. It saves that event, then calls VbusService.triggerEldLogin.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.util.Log;

import app.crash.ErrorLogger;
import app.driverhistory.EventFactory;
import app.event.VbusDataEvent;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

final class LoginErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    final VbusService service;

    @Override
    public final void accept(Throwable th) {
        // The throwable itself is never logged; in debug mode only a fixed message goes to
        // ErrorLogger.
        if (this.service.getDevicePrefs().isDebugMode()) {
            ErrorLogger errorLogger = ErrorLogger.INSTANCE;
            String tag = VbusService.getTag();
            Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
            ErrorLogger.logMessage$default(errorLogger, tag, "VbusService.setupVbusConnectionChain.doOnError login success with diagnostic event", null, 4, null);
        }
        EventFactory eventFactory = this.service.getEventFactory();
        IUserSession iUserSession = this.service.getBackgroundSession();
        // A VbusDataEvent must already have been posted as sticky; otherwise getStickyEvent
        // returns null and this call throws.
        VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
        DateTime now = DateTime.now();
        Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
        // The event is stamped with the current time and saved before triggerEldLogin runs.
        eventFactory.createEldLoginEvent(iUserSession, vbusData, now).save();
        Log.v(VbusService.getTag(), "ELD Login event added with a diagnostic event");
        VbusService.triggerEldLogin(this.service);
    }

    LoginErrorConsumer(VbusService vbusService) {
        this.service = vbusService;
    }
}
