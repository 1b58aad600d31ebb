/*
 * Requires a non-blank SSID in a text config field. The text is trimmed of characters at or below
 * space, and only an empty result is rejected, with a required-SSID error shown on the field.
 */
package com.solnonia.vtlib.services.service_vbus

import android.content.Context
import android.text.TextUtils
import app.StringRes
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.model.impl.EldConfigParam
import com.solnonia.vtlib.model.impl.TextEldConfigParamEditor

class SsidEditor internal constructor(internal val host: VbusDevice, internal val context: Context, internal val asset: IAsset, textContext: Context, config: EldConfigParam) : TextEldConfigParamEditor(textContext, config) {
    override fun isValid(): Boolean {
            val s = editText.text.toString()

            // Same two-pointer trim as the MAC editors: i skips leading characters at or below '
            // ', then len walks back from the end. For "\tHome " the result is "Home", and "   "
            // gives "".
            var startFound = false
            var i = 0
            var len = s.length - 1

            while (i <= len) {
                val valAt = if (startFound) s[len] else s[i]
                val match = valAt <= ' '

                if (!startFound) {
                    if (!match) {
                        startFound = true
                    }
                    else {
                        ++i }
                }
                else {
                    if (!match) {
                        break
                    }
                    --len
                }
            }

            val ssid = s.subSequence(i, len + 1).toString().toUpperCase()

            // Only emptiness is tested, so uppercasing has no effect on the outcome; any visible
            // text of any length passes.
            if (TextUtils.isEmpty(ssid)) {
                editText.error = context.getString(StringRes.error_required_ssid)
                return false
            }

            return true
        }
}
