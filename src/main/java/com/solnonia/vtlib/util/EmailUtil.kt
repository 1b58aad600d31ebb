/*
 * Opens the user's email app with recipients, subject, optional HTML body and file attachments,
 * and checks address syntax. sendEmail first pins the intent to a preferred installed mail
 * package. If that still cannot resolve, it builds a chooser of every app that handles mailto, or
 * shows a toast when there is none. All lookups and launches use the application context.
 */
package com.solnonia.vtlib.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Parcelable
import android.text.TextUtils
import android.util.Patterns
import android.widget.Toast
import app.StringRes
import com.solnonia.vtlib.util.extensions.HtmlUtils

class EmailUtil(context: Context) {

    /**
     * Only the application context is kept, so activities are launched with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private val appContext: Context = context.applicationContext

    private fun buildChooserIntent(intent: Intent,
                                   title: CharSequence): Intent? {
        // create an intent for chooser activity to pick from SEND and SENDTO intents
        val sendIntent = Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto",
                                              "temp@domain.com", null))

        // get email applications supported.
        val supportedApps = appContext.packageManager.queryIntentActivities(sendIntent, 0)
        // Each entry copies the full send intent, extras included, and pins it to one mail app's
        // package.
        val sendToIntents = arrayListOf<Parcelable>()

        // create intents for each email application with primary intent
        supportedApps.forEach { app ->
            val sendToIntent = Intent(intent)

            sendToIntent.setPackage(app.activityInfo.packageName)
            sendToIntents.add(sendToIntent)
        }

        if (sendToIntents.isNotEmpty()) {
            // The first copy becomes the chooser's main target and the rest are offered as initial
            // intents. For three mail apps, one is the target and two go in EXTRA_INITIAL_INTENTS.
            val chooser = Intent.createChooser(sendToIntents.removeAt(0) as Intent, title)
            val intentsArray = sendToIntents.toTypedArray()

            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentsArray)

            return chooser
        } else {
            return null
        }
    }

    private fun isPackageInstalled(packagename: String): Boolean {
        val pm = appContext.packageManager

        try {
            pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES)
        } catch(e: PackageManager.NameNotFoundException) {
            return false
        }

        return true
    }

    private fun canResolve(intent: Intent): Boolean {
        val pm = appContext.packageManager
        // An intent without a package always counts as unresolvable, which sends it to the chooser
        // path.
        return intent.`package` != null
            && pm.resolveActivity(intent, 0) != null
    }

    fun sendEmail(to: Array<String>?,
                  cc: Array<String>?,
                  subject: String?,
                  bodyText: String?,
                  type: String?,
                  attachments: ArrayList<Uri>?) {
        var intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType(type)
            .putExtra(Intent.EXTRA_EMAIL, to)
            .putExtra(Intent.EXTRA_CC, cc)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, bodyText?.let { HtmlUtils.fromHtmlString(it) })

        // EXTRA_STREAM is set only for a non-empty list. Null or empty attachments send no stream
        // extra.
        if (attachments != null && attachments.isNotEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)
        }

        setPackageForEmail(intent)

        // if can't resolve Intent, then create a chooser for it.
        if (!canResolve(intent)) {
            val chooser = buildChooserIntent(intent, "Send mail via")

            if (chooser != null) {
                intent = chooser
            } else {
                val toastText = appContext.getString(StringRes.error_no_email_application_supported)
                Toast.makeText(appContext, toastText, Toast.LENGTH_LONG).show()
                return
            }
        }

        // This assignment replaces any flags already on the intent, including the chooser's.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        appContext.startActivity(intent)
    }

    private fun setPackageForEmail(intent: Intent) {
        // Prefer the LTLBaseApp.Android mail app when installed; fall back to Gmail
        // if the intent still can't be resolved.
        if (isPackageInstalled("LTLBaseApp.Android")) {
            intent.`package` = "LTLBaseApp.Android"
        }

        // The second package is tried only if the first is not installed or cannot handle the
        // intent.
        if (!canResolve(intent)) {
            if (isPackageInstalled("com.google.android.gm")) {
                intent.`package` = "com.google.android.gm"
            }
        }
    }

    fun isValidEmail(email: String): Boolean {
        // Trimming removes spaces and control characters at both ends. An empty or whitespace-only
        // input gives false.
        val trimmedEmail = email.trim { it <= ' ' }

        if (!TextUtils.isEmpty(trimmedEmail)) {

            // This regex simply checks that the email addr contain a valid pattern
            if (Patterns.EMAIL_ADDRESS.matcher(trimmedEmail).matches()) {
                return true
            }
        }

        return false
    }

    companion object {
        /**
         * DvirManager sends DVIR emails with this message MIME type.
         */
        private val mailType = "message/rfc822"
        private val textType = "text/plain"

        fun getMailType(): String {
            return mailType
        }

        fun getTextType():String {
            return textType
        }
    }
}
