/*
 * Handles one received intent for a VbusReceiver, dispatching on the parcel in its DATA_NAME
 * extra. A CmfLmuEvent rebuilds the owner's vbus data and processes it, and a CmfAppMsg carries a
 * VIN that is parsed into the current data. An other-message action for the matching vehicle
 * device type yields an ESN, which is checked against the vehicle's stored one when billing
 * activation is enabled.
 */
package ble.gatt;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import app.StringRes;

import com.calamp.mdt.cmfapi.CmfAppMsg;
import com.calamp.mdt.cmfapi.CmfLmuEvent;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusService;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

final class LmuIntentTask implements Runnable {
    final VbusReceiver receiver;
    final Intent intent;

    @Override
    public final void run() {
        Parcelable parcel = intent.getParcelableExtra("com.calamp.mdt.cmf.extra.DATA_NAME");
        if(parcel instanceof CmfLmuEvent) {
            // A live vbus subscription of the owning manager is disposed first; a missing or
            // already disposed one is left alone.
            if(CalampVbusManager.getVbusSubscription(this.receiver.owner) != null && !CalampVbusManager.getVbusSubscription(this.receiver.owner).isDisposed()) {
                CalampVbusManager.getVbusSubscription(this.receiver.owner).dispose();
            }

            CalampVbusManager.buildVbusData(this.receiver.owner, (CmfLmuEvent)parcel);
            VbusDataSource dataSource = this.receiver.owner;
            // buildVbusData fills the owner's data from the event, and the result of
            // processVbusData then replaces it.
            dataSource.setVbusData(VbusDataSource.processVbusData$default(dataSource, dataSource.getVbusData(), false, 2, null));
        } else if(parcel instanceof CmfAppMsg) {
            byte[] vinBytes = ((CmfAppMsg)parcel).getData();
            Intrinsics.checkExpressionValueIsNotNull(vinBytes, "data.data");
            // The message bytes are read as UTF-8 text; the same VbusData instance is passed to
            // parseVin and then set back.
            String vinString = new String(vinBytes, kotlin.text.Charsets.UTF_8);
            CalampVbusManager vbusReceiver = this.receiver.owner;
            VbusData vbusData = vbusReceiver.getVbusData();
            CalampVbusManager.parseVin(vbusReceiver, vbusData, vinString);
            vbusReceiver.setVbusData(vbusData);
        } else if(Intrinsics.areEqual((Object) this.intent.getAction(), (Object) "com.calamp.mdt.cmf.action.RECEIVED_LMD_OTHER_MSG") && this.receiver.vehicle.getVbusDeviceInfo() == VbusDeviceType.CalAmpVSeries) {
            // Bytes 2 to 6 of the message carry the device ESN.
            StringBuilder esnBuilder = new StringBuilder();
            byte[] esnBytes = this.intent.getByteArrayExtra("com.calamp.mdt.cmf.extra.RECEIVED_LMD_OTHER_MSG");
            // A missing extra fails this check with an exception, and fewer than seven bytes makes
            // the copy below throw.
            Intrinsics.checkExpressionValueIsNotNull(esnBytes, "rxIntent.getByteArrayExt\u2026A_RECEIVED_LMD_OTHER_MSG)");

            for (byte esnByte : kotlin.collections.ArraysKt.copyOfRange(esnBytes, 2, 7)) {
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                Object[] esnHexBytes = new Object[]{esnByte};
                // %02X prints each byte as two hex digits, and a negative byte as its unsigned
                // value: bytes 0x01 0x23 0x45 0x67 0x89 give "0123456789".
                String s = String.format("%02X", Arrays.copyOf(esnHexBytes, esnHexBytes.length));
                Intrinsics.checkExpressionValueIsNotNull((Object) s, "java.lang.String.format(format, *args)");
                esnBuilder.append(s);
            }

            String esnString = esnBuilder.toString();
            Intrinsics.checkExpressionValueIsNotNull((Object) esnString, "stringBuilder.toString()");
            // The hex string is parsed as a decimal long, so "0123456789" gives 123456789, and any
            // string containing A to F gives null.
            Long esnNumber = kotlin.text.StringsKt.toLongOrNull(esnString);
            // Reports the device as not activated when CalAmp billing activation is on and the vehicle's stored
            // ESN is null or fails Intrinsics.areEqual against the ESN read here.
            if(VtApplication.Companion.getInstance().getAppComponent().getAccountPropertyUtil().isCalampBillingActivationEnabled() && (this.receiver.vehicle.getEldEsn() == null || !Intrinsics.areEqual(this.receiver.vehicle.getEldEsn(), esnNumber))) {
                VbusService.Companion companion = VbusService.Companion;
                Context context = this.receiver.context;
                // The error text comes from the vbus_device_not_activated_message resource of the
                // receiver's context.
                String errMsg = context.getString(StringRes.vbus_device_not_activated_message);
                Intrinsics.checkExpressionValueIsNotNull((Object) errMsg, "appContext.getString(R.s…ce_not_activated_message)");
                companion.reportError(context, errMsg,true,false);
            }

        }
    }

    LmuIntentTask(VbusReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }
}
