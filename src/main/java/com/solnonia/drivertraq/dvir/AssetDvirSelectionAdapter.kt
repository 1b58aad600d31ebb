/*
 * Builds one list row per asset, showing its type and name. Trailer and vehicle rows get the
 * matching shared FormAdapter on their spinner, with a form preselected from
 * lastSelectedDvirFormIds or the asset's history. Spinner choices go through
 * FormSpinnerItemSelectedListener and Inspect clicks go through InspectClickListener. Both report
 * to the SelectionListener given to setListener, and both work on the row's AssetRowHolder views.
 * Each holder is stored in its view's tag, so a recycled row skips the findViewById lookups.
 */
package com.solnonia.drivertraq.dvir

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.vtlib.model.impl.DvirForm
import core.common.res.R
import app.core.ui.adapter.ArrayAdapterBase

class AssetDvirSelectionAdapter(context: Context,
                                @LayoutRes resource: Int,
                                equipments: List<IAsset>,
                                private val lastSelectedDvirFormIds: HashMap<Long, Long>,
                                private val trailerFormAdapter: FormAdapter,
                                private val vehicleFormAdapter: FormAdapter) :
    ArrayAdapterBase<IAsset>(context, resource, equipments) {

    /**
     * Only setListener can assign this, but other classes in the module can read it. Until it is
     * set, touches, selections and clicks are dropped.
     */
    internal var listener: SelectionListener? = null
        private set
    private val inflater = LayoutInflater.from(context)

    interface SelectionListener {
        fun onFormSelected(dvirForm: DvirForm, asset: IAsset)
        fun onInspectRequested(asset: IAsset, dvirForm: DvirForm)
        fun onSpinnerTouched(view: Spinner, event: MotionEvent)
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var convertView = view

        if (convertView == null) {
            @LayoutRes val layout = R.layout.layout_inspection_asset_row
            convertView = inflater.inflate(layout, parent, false) as View
        }

        // A recycled row already carries its holder in the tag. A freshly inflated row has none,
        // so one is built here and stored.
        val holder = (convertView.tag ?: AssetRowHolder(convertView)) as AssetRowHolder
        convertView.tag = holder

        val asset = getItem(position)

        holder.equipmentTypeView.text = "${asset.assetType.name}:"
        holder.equipmentNameView.text = asset.name

        when (asset.assetType) {
            AssetType.Trailer -> setupSpinner(holder, trailerFormAdapter, asset)
            AssetType.Vehicle -> setupSpinner(holder, vehicleFormAdapter, asset)
            else -> {}
        }

        // Position 0 counts as no choice. For example, a preselectPos of 0 leaves Inspect disabled
        // until the user picks another entry.
        holder.inspectButton.isEnabled = holder.dvirFormSpinnerView.selectedItemPosition > 0
        holder.inspectButton.setOnClickListener(InspectClickListener(this, asset, holder))

        return convertView
    }

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    inner class AssetRowHolder(view: View) {
        val equipmentNameView: TextView = view.findViewById(R.id.equipmentNameTv)
        val equipmentTypeView: TextView = view.findViewById(R.id.equipmentTypeTv)
        val dvirFormSpinnerView: Spinner = view.findViewById(R.id.dvirFormSpinner)
        val inspectButton: Button = view.findViewById(R.id.inspectAssetBtn)
    }

    private fun setupSpinner(holder: AssetRowHolder, formAdapter: FormAdapter, asset: IAsset) {
        holder.dvirFormSpinnerView.adapter = formAdapter

        // Example: allForms ids [-1, 5, 7, 9] and historyIds {5, 7} with no last id give 2, the
        // last history match. A last id of 9 gives 3. A last id of 5 breaks at index 1, even
        // though 7 is also in the history.
        var preselectPos = 0
        val lastId = lastSelectedDvirFormIds[asset.id]

        // The last selected form wins; otherwise the last form found in the asset's history.
        for ((index, form) in formAdapter.allForms.withIndex()) {
            if (lastId != null && form.id == lastId) {
                preselectPos = index
                break
            }

            if (asset.historyIds.contains(form.id)) {
                preselectPos = index
            }
        }

        holder.dvirFormSpinnerView.apply {
            // With no forms, the spinner is disabled and stays at position 0.
            isEnabled = formAdapter.allForms.isNotEmpty()
            setSelection(preselectPos)

            // Returning true consumes every touch, so the spinner's own tap handling never runs.
            // The SelectionListener decides what a touch does.
            setOnTouchListener { _, event -> listener?.onSpinnerTouched(holder.dvirFormSpinnerView, event); true }

            onItemSelectedListener = FormSpinnerItemSelectedListener(this@AssetDvirSelectionAdapter, holder, asset)
        }
    }

    companion object {
        /**
         * Lets Java callers read the listener without an adapter instance method.
         */
        @JvmStatic fun getListener(adapter: AssetDvirSelectionAdapter) = adapter.listener
    }
}
