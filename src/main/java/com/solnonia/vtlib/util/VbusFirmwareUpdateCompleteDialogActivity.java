/*
 * Dialog activity announcing that a firmware update has finished. It resolves the device type of
 * the currently selected asset from that asset's type name, puts the type's label into a formatted
 * string resource, and shows the result with a single OK button.
 */
package com.solnonia.vtlib.util;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.shared.core.R;

import com.solnonia.hos.model.IEldConn;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class VbusFirmwareUpdateCompleteDialogActivity extends BaseDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = this.getDialogInflater().inflate(R.layout.vbus_update_complete_dialog_layout, null);
        IEldConn conn = this.getAppState().getSelectedAsset();
        // With no selected asset, null is passed to the lookup as the name.
        VbusDeviceType lookup = VbusDeviceType.Companion.fromNameOrLabel(conn != null ? conn.getDeviceTypeName() : null);
        TextView msgView = (TextView) view.findViewById(R.id.message);
        Intrinsics.checkExpressionValueIsNotNull(msgView, "msgView");
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String messageFormat = this.getString(R.string.vbus_firmware_update_complete);
        Intrinsics.checkExpressionValueIsNotNull((Object) messageFormat, "getString(R.string.vbus_firmware_update_complete)");
        Object[] formatArgs = new Object[]{lookup.getLabel()};
        // The resource string is a format pattern whose placeholder receives the label. No locale
        // is passed, so the default locale applies.
        String message = String.format(messageFormat, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) message, "java.lang.String.format(format, *args)");
        msgView.setText((CharSequence)message);
        String okLabel = this.getString(R.string.ok);
        Intrinsics.checkExpressionValueIsNotNull((Object) okLabel, "getString(R.string.ok)");
        // OK is the only button this dialog sets.
        this.setPositiveButton(okLabel, 0);
        Intrinsics.checkExpressionValueIsNotNull(view, "customView");
        this.setCustomView(view);
    }
}
