/*
 * Asks whether to switch to intrastate rules. It loads today's driver daily and the target State
 * from the intent. On OK, it looks up the cycle for that State that has the same length in days as
 * the current USA cycle. If one is found, it stores it as the secondary cycle, sets it on the
 * daily, saves the daily and asks for an incremental sync. Both buttons are then passed to the
 * base handler.
 */
package com.solnonia.vtlib.activities

import android.os.Bundle
import android.view.View
import app.StringRes
import app.cycle.rules.DriveLimits
import app.request.ServerRequestType
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.State
import com.solnonia.vtlib.util.BaseDialogActivity
import org.joda.time.DateTime

/**
 * Displays a confirmation dialog with buttons for OK (perform switch) or CANCEL (do nothing).
 */

class SwitchToIntrastateDialogActivity : BaseDialogActivity() {

    private lateinit var driverDaily: IDriverDaily
    private lateinit var state: State

    override fun onDialogButtonClick(v: View, which: BaseDialogActivity.DialogButton) {
        if (which == BaseDialogActivity.DialogButton.POSITIVE) {
            val currentDriveRules = driverDaily.getDriveLimits(Country.USA)
            // If no cycle matches, nothing is saved or synced.
            val newCycle = DriveLimits.findCycle(state, currentDriveRules.cycleDays.days)
            if (newCycle != null) {
                userPrefs.setSecondaryCycle(newCycle)

                driverDaily.setCycleType(newCycle)

                appComponent.driverDailyUtil().updateDaily(userSession, driverDaily)
                appComponent.syncHelper().requestSync(ServerRequestType.INCREMENTAL_SYNC, userSession)
            }
        }

        // Runs after any switch, for both buttons.
        super.onDialogButtonClick(v, which)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        driverDaily = hosAlg.getDailyAt(DateTime.now())
        // Callers must put a serialized State under the key returned by `getStateArgKey`.
        state = intent.getSerializableExtra(ARG_STATE_KEY) as State

        title = getString(StringRes.switch_to_intrastate_title)
        setMessage(getString(StringRes.switch_to_intrastate_message))
        setFinishOnTouchOutside(false)
        setPositiveButton(getString(android.R.string.ok), 0)
        setNegativeButton(getString(android.R.string.cancel), 0)
    }

    companion object {

        private var ARG_STATE_KEY = "ARG_STATE"

        fun getStateArgKey(): String {
            return ARG_STATE_KEY
        }
    }

}
