package com.solnonia.vtlib.util

import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

/**
 * Batch writes to the app's content provider, and the text signature image used for DVIRs.
 */
class BatchUtils {

    companion object {
        fun applyBatch(cr: ContentResolver, operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult> =
            VehicleBusHelper.applyBatchOperations(cr, operations)

        /**
         * Draws the text in black italics on a transparent bitmap just large enough to hold it.
         */
        fun createSignatureBitmap(text: String): Bitmap {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.BLACK
            paint.textSize = 48f
            paint.typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC)
            val padding = 16
            val width = Math.max(1, Math.ceil(paint.measureText(text).toDouble()).toInt()) + 2 * padding
            val metrics = paint.fontMetrics
            val height = Math.ceil((metrics.descent - metrics.ascent).toDouble()).toInt() + 2 * padding
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawText(text, padding.toFloat(), padding - metrics.ascent, paint)
            return bitmap
        }
    }
}
