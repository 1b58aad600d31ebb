/*
 * Lets the user pick which vehicles to include in a data transfer. On first resume it loads the
 * driver histories for the current cycle on a computation thread and turns their asset ids into a
 * distinct vehicle list, headed by an "All Vehicles" entry. It then shows a multi-choice dialog
 * whose checks are kept in selectedFlags. The fragment is retained: onPause dismisses the list
 * dialog, and onResume rebuilds it from the cached assets and flags. openTransferDialog hands the
 * checked vehicles, without the all entry, to the transfer data dialog.
 */
package com.solnonia.fmcsa.transfer

import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import app.R
import app.dialogs.ProgressDialogFragment
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.vtlib.model.impl.Asset
import com.solnonia.vtlib.provider.dao.AssetProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import com.solnonia.vtlib.util.HistoryUtils
import org.joda.time.DateTime

class VehicleSelectionDialog : BaseDialogFragment() {
    /**
     * Marker entry kept at index 0 of assets; openTransferDialog compares against it to leave it
     * out of the transfer.
     */
    private val allVehicles: Asset = Asset().apply {
        name = "All Vehicles"
    }
    private var assets: MutableList<IAsset> = mutableListOf()
    /**
     * Parallel to assets, so index i is the check state of assets[i]; it is replaced with an
     * all-false array each time assets is reloaded.
     */
    internal var selectedFlags = BooleanArray(0)
    private lateinit var assetDbHelper: AssetProvider
    private lateinit var progressDialog: ProgressDialogFragment
    internal lateinit var posBtn: Button
    /**
     * Handle of the history load; loadAssets will not start another while this one is undisposed,
     * and onDestroy disposes it.
     */
    private var disposable: Disposable? = null
    private var vehicleDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        assetDbHelper = appComponent.assetDbHelper
    }

    override fun onDestroy() {
        super.onDestroy()

        disposable?.dispose()
    }

    // Clear the dismiss message so the retained dialog is not dismissed with its view
    override fun onDestroyView() {
        if (retainInstance) dialog?.setDismissMessage(null)
        super.onDestroyView()
    }


    // The vehicle list is shown again from the cached selections in onResume.
    override fun onPause() {
        vehicleDialog?.dismiss()
        vehicleDialog = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Reuses a progress fragment already registered under the tag, for example after
        // recreation, and creates one otherwise.
        progressDialog = requireFragmentManager().findFragmentByTag("ProgressDialog") as ProgressDialogFragment?
                ?: (ProgressDialogFragment.Companion).newInstance(null, getString(R.string.loading_retrieving_data), false)

        // An empty list means nothing has loaded yet; otherwise the cached assets and selections
        // are shown again.
        if (assets.isEmpty()) {
            loadAssets()
        } else {
            showVehicleDialog()
        }
    }

    private fun showVehicleDialog() {
        val vehicles = assets.map { it.name }.toTypedArray()

        val b = AlertDialog.Builder(requireContext(), R.style.AppBaseTheme_Dialog_HosRecap)
        b.setTitle(getString(R.string.transfer_select_vehicle_title))
        b.setPositiveButton(getString(R.string.proceed), ConfirmDialogClickListener(this))
        b.setNegativeButton(getString(R.string.cancel), CancelDialogClickListener(this))
        b.setMultiChoiceItems(vehicles, selectedFlags, VehicleChoiceListener(this, vehicles))
        b.setCancelable(false)

        // Closes any dialog still open before replacing it, so vehicleDialog tracks a single list.
        vehicleDialog?.dismiss()
        val dialog = b.create()
        vehicleDialog = dialog
        dialog.show()

        // The button only exists once the dialog is shown, so it is looked up here; it starts
        // enabled only if some flag is already set, as with cached selections.
        posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        posBtn.isEnabled = selectedFlags.contains(true)
    }

    private inner class HistoryLoadCallable : Callable<List<IDriverHistory>> {

        @Throws(Exception::class)
        override fun call(): List<IDriverHistory> {
            // The histories from the start of the day the cycle began, as the transfer reads them.
            val instant = DateTime.now()
            // Example: if cycleDays.days is 7 and it is 15:00 now, the range starts at midnight
            // seven days ago and ends now.
            val beginTime = instant.withTimeAtStartOfDay().minusDays(hosAlg.getDailyAt(instant).getDriveLimits(hosAlg.country).cycleDays.days)
            return HistoryUtils.getHistoriesBetween(hosAlg.history, beginTime, instant)
        }
    }

    private fun loadAssets() {
        // Returns early while a previous load is still running.
        if (disposable?.isDisposed == false) return

        // An error only dismisses the progress dialog, and assets stays empty, so the next
        // onResume calls loadAssets again.
        disposable = Observable.fromCallable(HistoryLoadCallable())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // On Subscribe
                    progressDialog.show(requireFragmentManager(), "ProgressDialog")
                }
                .doOnNext { histories: List<IDriverHistory> ->
                    assets = mutableListOf<IAsset>(allVehicles)
                    // Histories map to assets placed after the all entry; several histories for
                    // one vehicle yield it once, in first-seen order.
                    assets.addAll(toAssetSet(histories))
                    // A fresh, all-unchecked array sized to the new list, including the all entry.
                    selectedFlags = BooleanArray(assets.size)

                    showVehicleDialog()
                }
                .doOnComplete { progressDialog.dismiss() }
                .subscribe({ }, { progressDialog.dismiss() })
    }

    private fun openTransferDialog() {
        var vehiclesToTransfer = emptySet<IAsset>()

        for ((i, isChecked) in selectedFlags.withIndex()) {
            // Example: flags [true, true, false] skip the all entry at index 0 and send only
            // assets[1].
            if (isChecked && assets[i] != allVehicles) vehiclesToTransfer += assets[i]
        }

        val transferDialog = FmcsaTransferFragment.createTransferDataDialog().apply {
            setSelectedVehicles(vehiclesToTransfer)
        }

        transferDialog.show(requireFragmentManager(), "SelectVehicleToTransferDialog")

        dismiss()
    }

    private fun toAssetSet(histories: List<IDriverHistory>): Set<IAsset> {
        // Null histories and histories whose asset id finds no record are dropped; the
        // LinkedHashSet removes duplicates and keeps order.
        val set = histories.filterNotNull().mapNotNull { assetDbHelper.findById(it.assetId) }

        return LinkedHashSet(set)
    }

    companion object {

        fun newInstance(): VehicleSelectionDialog {
            val fm = VehicleSelectionDialog()
            // Retained so that assets, flags and the subscription outlive activity recreation;
            // onDestroyView checks this flag.
            fm.retainInstance = true

            return fm
        }

        /** Accessors of the Java tasks, consumers and listeners of this dialog. */
        @JvmStatic fun getProgressDialog(dialog: VehicleSelectionDialog) = dialog.progressDialog
        @JvmStatic fun getAssets(dialog: VehicleSelectionDialog) = dialog.assets
        @JvmStatic fun setAssets(dialog: VehicleSelectionDialog, assets: MutableList<IAsset>) {
            dialog.assets = assets
        }
        @JvmStatic fun getAllVehicles(dialog: VehicleSelectionDialog): IAsset = dialog.allVehicles
        @JvmStatic fun setSelectedFlags(dialog: VehicleSelectionDialog, flags: BooleanArray) {
            dialog.selectedFlags = flags
        }
        @JvmStatic fun resolveAssets(dialog: VehicleSelectionDialog, histories: List<IDriverHistory>) = dialog.toAssetSet(histories)
        @JvmStatic fun triggerShowVehicles(dialog: VehicleSelectionDialog) = dialog.showVehicleDialog()
        @JvmStatic fun triggerOpenTransfer(dialog: VehicleSelectionDialog) = dialog.openTransferDialog()
    }
}
