/*
 * Checks the MAC address typed into a text config field: the text is trimmed, uppercased and
 * passed to BluetoothAdapter.checkBluetoothAddress, and an empty entry is also accepted.
 */
package com.solnonia.vtlib.services.service_vbus

import android.bluetooth.BluetoothAdapter
import android.content.Context
import app.StringRes
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.model.impl.EldConfigParam
import com.solnonia.vtlib.model.impl.TextEldConfigParamEditor

class MacAddressEditor internal constructor(internal val host: VbusDevice, internal val context: Context, internal val asset: IAsset, textContext: Context, config: EldConfigParam) : TextEldConfigParamEditor(textContext, config) {
    override fun isValid(): Boolean {
            val s = editText.getText().toString()

            // Trims in two phases: i first moves past leading characters at or below ' ', then len
            // moves back from the end. For " 0a:1b:2c:3d:4e:5f\n", i ends at 1 and len at the
            // final 'f'. Empty or blank text pushes i past len, so the substring below is empty.
            var startFound = false
            var i = 0
            var len = s.length - 1

            while (i <= len) {
                val valAt = if (startFound) s[len] else s[i]
                val match = valAt <= ' '

                if (!startFound) {
                    if (!match) {
                        startFound = true
                    } else {
                        ++i
                    }
                } else {
                    if (!match) {
                        break
                    }
                    --len
                }
            }

            // Uppercased because checkBluetoothAddress accepts only uppercase hex in
            // XX:XX:XX:XX:XX:XX form.
            val address = s.subSequence(i, len + 1).toString().toUpperCase()

            // An empty address counts as not set and passes. Any other text that fails the check
            // puts the error on the field and returns false.
            if (!address.isEmpty() && !BluetoothAdapter.checkBluetoothAddress(address)) {
                editText.setError(context.getString(StringRes.error_incorrect_mac_address_format))
                return false
            }

            return true
        }
}
