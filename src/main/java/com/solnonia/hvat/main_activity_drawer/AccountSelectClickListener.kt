/*
 * Passes a tap on an account row to the adapter's context as a logout request for this listener's
 * session.
 */
package com.solnonia.hvat.main_activity_drawer

import android.view.View
import com.solnonia.vtlib.model.IUserSession

internal class AccountSelectClickListener(
        private val adapter: AccountListAdapter,
        private val session: IUserSession
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Clicks are ignored unless the adapter's context implements OnLogoutListener.
        if (adapter.context is AccountListAdapter.OnLogoutListener) {
            (adapter.context as AccountListAdapter.OnLogoutListener).onLogoutRequested(session)
        }
    }
}
