package com.solnonia.drivertraq.dialogs

import androidx.fragment.app.DialogFragment
import app.dialogs.ConfirmationDialog

/**
 * Saves the equipment switch once the driver agrees to disconnect the previous vehicle.
 */
internal class SaveOnPositiveConfirmation(private val owner: SwitchEquipmentDialog) : ConfirmationDialog.ConfirmationDialogListener {
    override fun onPositive(dialog: DialogFragment) {
        owner.saveChanges()
    }
}
