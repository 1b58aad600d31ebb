package com.solnonia.drivertraq.dialogs

/**
 * Casts each emitted progress value to Int and passes it to the dialog's loading progress.
 */
internal class IntResultConsumer(private val dialog: SwitchEquipmentDialog) : io.reactivex.functions.Consumer<Any> {

    override fun accept(progress: Any) {
        dialog.updateLoadingProgress(progress as Int)
    }
}
