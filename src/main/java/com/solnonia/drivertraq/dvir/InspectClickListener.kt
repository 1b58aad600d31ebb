/*
 * On an Inspect click, it passes the row's asset and the spinner's currently selected form to the
 * adapter's listener. Nothing happens when no listener is set.
 */
package com.solnonia.drivertraq.dvir

import android.view.View
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.model.impl.DvirForm

internal class InspectClickListener(private val adapter: AssetDvirSelectionAdapter,
                                    private val equipment: IAsset,
                                    private val holder: AssetDvirSelectionAdapter.AssetRowHolder) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.listener?.onInspectRequested(
            equipment,
            holder.dvirFormSpinnerView.selectedItem as DvirForm
        )
    }
}
