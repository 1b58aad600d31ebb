package com.solnonia.vtlib.util

import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentResolver
import android.graphics.Bitmap

/**
 * Batch writes to the app's content provider, and the signature image used for DVIRs.
 */
class BatchUtils {

    companion object {
        fun applyBatch(cr: ContentResolver, operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult> =
            VehicleBusHelper.applyBatchOperations(cr, operations)

        /**
         * The signature setting, stored as a base64 image, as a bitmap; null when there is none.
         */
        fun createSignatureBitmap(text: String): Bitmap? = VehicleBusHelper.findSignature(text)
    }
}
