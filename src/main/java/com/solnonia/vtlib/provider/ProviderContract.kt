package com.solnonia.vtlib.provider

import android.net.Uri

/**
 * Tables of VtProvider that VtContract does not describe.
 */
class ProviderContract {

    /**
     * Links a driver history record to the asset it was recorded on.
     */
    class DriverHistoryAsset {
        companion object {
            val contentUri: Uri
                get() = Uri.parse("content://" + VtContract.INSTANCE.authority + "/driver_history_asset")
        }
    }
}
