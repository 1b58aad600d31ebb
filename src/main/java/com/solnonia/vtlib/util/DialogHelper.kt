package com.solnonia.vtlib.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.WindowManager
import android.widget.TextView

/**
 * Message dialogs that may also be shown from a service, over other apps.
 */
object DialogHelper {

    /**
     * A builder with the title and message set. Outside an activity the dialog is shown as an
     * overlay, which needs the draw-over-other-apps permission; without it this returns null.
     */
    fun getMessageDialogBuilder(context: Context, title: String, messageResId: Int): AlertDialog.Builder? {
        if (context is Activity) {
            return AlertDialog.Builder(context).setTitle(title).setMessage(messageResId)
        }
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            return null
        }
        return object : AlertDialog.Builder(context) {
            override fun create(): AlertDialog {
                val dialog = super.create()
                @Suppress("DEPRECATION")
                dialog.window?.setType(if (Build.VERSION.SDK_INT >= 26) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE)
                return dialog
            }
        }.setTitle(title).setMessage(messageResId)
    }

    /**
     * Replaces the shown dialog's message with the string, its web addresses, phone numbers and
     * e-mail addresses made clickable.
     */
    fun setLinkifyText(dialog: AlertDialog, context: Context, messageResId: Int) {
        val messageView = dialog.findViewById<TextView>(android.R.id.message) ?: return
        val text = SpannableString(context.getText(messageResId))
        Linkify.addLinks(text, Linkify.ALL)
        messageView.text = text
        messageView.movementMethod = LinkMovementMethod.getInstance()
    }
}
