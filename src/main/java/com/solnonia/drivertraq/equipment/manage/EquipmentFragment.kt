/*
 * Shows the equipment list and talks to a presenter through the EquipmentListView calls. onAttach
 * injects the presenter and hands it the user session. onCreateView wires up the list, progress
 * and empty views, and each onResume asks the presenter to load the list. The presenter drives the
 * view back through clearAssets, showAssets, addAsset, removeAsset and refreshAssets, which keep
 * the progress and empty views in step with the adapter. Edit and delete taps come in from the
 * adapter and go to the presenter; delete goes only after a confirmation.
 */
package com.solnonia.drivertraq.equipment.manage

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.R
import app.dialogs.ConfirmationDialog
import androidx.fragment.app.DialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.util.BaseVtFragment

/**
 * Lists the session's vehicles and trailers with edit and delete actions, and adds new ones.
 * EquipmentActivity hosts it; the presenter is injected through EquipmentManageComponent.
 */
class EquipmentFragment : BaseVtFragment(), EquipmentListView, EquipmentAdapter.OnEquipmentActionListener {

    lateinit var equipmentPresenter: EquipmentManageView
    private lateinit var adapter: EquipmentAdapter
    private lateinit var progress: View
    private lateinit var emptyView: View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection runs in onAttach, before onCreateView, so the presenter is already set when
        // the add button and list callbacks can first reach it.
        appComponent.getEquipmentManageComponentBuilder().setFragment(this).build().inject(this)
        equipmentPresenter.setUserSession(userSession)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_equipment, container, false)
        adapter = EquipmentAdapter(requireContext())
        // The adapter reports edit and delete taps back to this fragment.
        adapter.listener = this
        progress = root.findViewById(R.id.equipmentProgress)
        emptyView = root.findViewById(android.R.id.empty)
        root.findViewById<ListView>(android.R.id.list).adapter = adapter
        root.findViewById<View>(R.id.equipmentAddBtn).setOnClickListener { equipmentPresenter.showAddAsset() }
        return root
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen. EquipmentPresenterImpl ignores the call while an
        // earlier load is still running.
        equipmentPresenter.showAssetList()
    }

    override fun onDestroy() {
        super.onDestroy()
        (equipmentPresenter as? EquipmentPresenterImpl)?.release()
    }

    override fun showAssets(assets: List<IAsset>) {
        adapter.clear()
        adapter.addAll(assets)
        refreshAssets()
    }

    /**
     * Loading state: the list is emptied, progress is shown and the empty view is hidden until
     * refreshAssets ends it.
     */
    override fun clearAssets() {
        adapter.clear()
        progress.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
    }

    override fun addAsset(asset: IAsset) {
        adapter.add(asset)
        refreshAssets()
    }

    /**
     * Ends any loading state. The empty view shows only when the adapter holds no asset, for
     * example after the last asset is removed.
     */
    override fun refreshAssets() {
        adapter.notifyDataSetChanged()
        progress.visibility = View.GONE
        emptyView.visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
    }

    override fun removeAsset(asset: IAsset) {
        adapter.remove(asset)
        refreshAssets()
    }

    override fun onEditClicked(asset: IAsset) {
        equipmentPresenter.editAsset(asset)
    }

    /** Asks before deleting. */
    override fun onDeleteClicked(asset: IAsset) {
        // Only the positive answer reaches the presenter; any other way of closing the dialog
        // deletes nothing.
        val dialog = ConfirmationDialog.newInstance(getString(R.string.lbl_delete), asset.name)
        dialog.setListener(object : ConfirmationDialog.ConfirmationDialogListener {
            override fun onPositive(dialog: DialogFragment) {
                equipmentPresenter.deleteAsset(asset)
            }
        })
        dialog.show(requireFragmentManager(), "DeleteEquipment")
    }

    companion object {
        fun newInstance(): EquipmentFragment = EquipmentFragment()
    }
}
