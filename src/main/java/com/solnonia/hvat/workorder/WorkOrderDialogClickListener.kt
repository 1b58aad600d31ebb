/*
 * Handles the delete dialog's button: it reads the WorkOrder stored under "workOrder", asks the
 * parent dialog to delete it, then closes the dialog.
 */
package com.solnonia.hvat.workorder

import android.content.DialogInterface
import android.os.Bundle
import com.solnonia.vtlib.model.impl.WorkOrder

internal class WorkOrderDialogClickListener(private val parent: WorkOrderListFragment.DeleteWorkOrderDialog, private val workOrderBundle: Bundle) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The cast fails with an exception if the bundle has no WorkOrder under this key.
        val workOrder = workOrderBundle.getSerializable("workOrder") as WorkOrder
        parent.deleteWorkOrder(workOrder)
        dialog.dismiss()
    }
}
