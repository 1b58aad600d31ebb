package com.solnonia.vtlib.preferences

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.solnonia.vtlib.R
import com.solnonia.vtlib.util.AppHelper
import com.solnonia.vtlib.util.BaseVtFragment

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import androidx.core.content.ContextCompat

import java.util.concurrent.TimeUnit

class AboutPreferenceFragment : BaseVtFragment(), View.OnTouchListener {

    private var tapCounter: Int = 0
    private var toast: Toast? = null
    private var counterTimer: Disposable? = null
    private lateinit var devicePrefs: VtDevicePreferences
    private val MAX_TAP_COUNT = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        devicePrefs = appComponent.devicePrefs
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.about_preference_fragment, container, false)

        val versionNumberView = view.findViewById<TextView>(R.id.versionNumber)
        val contactSummaryView = view.findViewById<TextView>(R.id.contactSummaryTv)
        val copyrightView = view.findViewById<TextView>(R.id.copyrightTV)

        val contactSummary = appContext.getString(R.string.contact_summary)
        // An empty or null version name hides the row instead of formatting a blank version.
        val appVersion = AppHelper.INSTANCE.getVersionName(appContext)

        if (!TextUtils.isEmpty(appVersion)) {
            versionNumberView.text = String.format(resources.getString(R.string.version_format), appVersion)
        } else {
            versionNumberView.visibility = View.GONE
        }

        // Without a summary, the view keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(contactSummary)) {
            contactSummaryView.text = contactSummary
            contactSummaryView.visibility = View.VISIBLE
        }


        versionNumberView.setOnTouchListener(this)
        copyrightView.setOnTouchListener(this)

        return view
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {

        when (androidx.core.view.MotionEventCompat.getActionMasked(event)) {

            // Once debugging is shown, presses are ignored and the counter no longer changes.
            MotionEvent.ACTION_DOWN -> if (!devicePrefs.isShowDebuggingPreference) {

                // Disposing the pending reset keeps a fast tap sequence counting. Cancelling the
                // toast leaves only the newest message on screen.
                if (counterTimer != null) counterTimer?.dispose()

                if (toast != null) toast?.cancel()

                tapCounter++

                if (tapCounter == MAX_TAP_COUNT) {

                    // The flag is stored before the activity is rebuilt. The cast requires the
                    // host to be AppPreferencesActivity.
                    devicePrefs.isShowDebuggingPreference = true
                    (activity as AppPreferencesActivity).recreate()

                    val enabledMessage = getString(R.string.debugging_is_now_enabled)
                    toast = Toast.makeText(appContext, enabledMessage, Toast.LENGTH_SHORT)
                    toast?.show()
                } else if (tapCounter > 2) {
                    val nRemainingTaps = String.format(getString(R.string.taps_to_enable_debugging), MAX_TAP_COUNT - tapCounter)
                    toast = Toast.makeText(appContext, nRemainingTaps, Toast.LENGTH_SHORT)
                    toast?.show()
                }

                // Reset the tap count when no further tap follows within three seconds
                if (tapCounter < MAX_TAP_COUNT) {
                    // No reset is armed after the seventh press. The timer runs on the main
                    // executor, so the reset happens on the same thread that onTouch updates.
                    counterTimer = io.reactivex.Observable.timer(3, TimeUnit.SECONDS, Schedulers.from(ContextCompat.getMainExecutor(appContext))).subscribe(Consumer<Long> {
                        tapCounter = 0
                    })
                }
            }
        }

        // Returning false leaves the event unconsumed, so the view still handles it.
        return false
    }
}
