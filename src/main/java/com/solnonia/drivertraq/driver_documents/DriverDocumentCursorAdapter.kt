/*
 * Binds driver daily document rows from a cursor into either a list or a grid layout chosen by
 * listMode, which drives newView, getItemViewType and row striping together. Each row shows the
 * first attached media's thumbnail, a label and a date, and wires its edit and delete buttons to
 * click listener objects built with this adapter and the document. Thumbnails load asynchronously
 * through MediaThumbnailTask, whose callback fills a bitmap cache keyed by media id so later binds
 * of the same media reuse it.
 */
package com.solnonia.drivertraq.driver_documents

import android.content.Context
import android.database.Cursor
import android.database.StaleDataException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.LongSparseArray
import app.R
import app.crash.ErrorLogger
import com.solnonia.vtlib.media.Media
import com.solnonia.vtlib.model.impl.DriverDailyDocument
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider
import com.solnonia.vtlib.provider.dao.DriverDailyProvider
import com.solnonia.vtlib.util.MediaThumbnailTask
import org.joda.time.DateTime

class DriverDocumentCursorAdapter(
    context: Context,
    cursor: Cursor?,
    private val driverDailyDbHelper: DriverDailyProvider,
    private val driverDailyDocumentDbHelper: DriverDailyDocumentProvider,
    private val useDescription: Boolean,
    private val devicePrefs: VtDevicePreferences,
) : CursorAdapter(context, cursor, 0), MediaThumbnailTask.OnThumbnailLoadedListener {

    private val tag = DriverDocumentCursorAdapter::class.java.simpleName

    private val listViewType = 0
    private val gridViewType = 1

    /**
     * Read on each newView, getItemViewType and bindView call, so a change affects only rows
     * created or bound afterwards.
     */
    var listMode = false

    /**
     * Entries are only added here, never removed, so the cache grows with every distinct media id
     * shown.
     */
    private val bitmapCache = LongSparseArray<Bitmap>()

    private val rowBackgrounds = intArrayOf(
        R.drawable.list_view_even_row,
        R.drawable.list_view_odd_row
    )

    override fun bindView(row: View, context: Context, cursor: Cursor) {
        // The holder is stored on the row tag so recycled rows skip the findViewById lookups; a
        // fresh row has no tag and gets a new Holder.
        val viewHolder = row.tag as Holder? ?: Holder(row)

        row.tag = viewHolder

        if (listMode) {
            // Stripes by cursor parity: position 0 uses the even drawable, position 3 the odd one.
            val backgroundResId = rowBackgrounds[cursor.position % 2]
            row.setBackgroundResource(backgroundResId)
        }

        val driverDailyDoc = driverDailyDocumentDbHelper.fromCursor(cursor)
        val driverDailyId = driverDailyDoc.driverDailyId
        val driverDaily = driverDailyDbHelper.findById(driverDailyId)


        // load thumbnail first
        if (driverDailyDoc.media.isEmpty()) {
            val thumbnailImg = BitmapFactory.decodeResource(context.resources, R.drawable.ic_no_image)
            viewHolder.thumbnail.setImageBitmap(thumbnailImg)
        } else {
            // Only the first media of a document is shown, even when several are attached.
            loadThumbnail(driverDailyDoc.media[0], viewHolder.thumbnail)
        }

        viewHolder.typeLabel.text =
            if (useDescription) driverDailyDoc.referenceNumber
            else driverDailyDoc.documentType.getLabelFromRes(context)

        // The epoch instant marks an unset document date; the owning daily's local date is used
        // instead, and the text is null if that daily was not found.
        viewHolder.dateLabel.text =
            if (driverDailyDoc.dateTime == DateTime(0L)) (driverDaily?.localDate?.toString("MMM dd, yyyy"))
            else driverDailyDoc.dateTime.toString("MMM dd, yyyy")

        viewHolder.editButton.setOnClickListener(DocumentIdClickListener(this, driverDailyDoc))
        viewHolder.deleteButton.setOnClickListener(DocumentClickListener(this, driverDailyDoc))
    }

    override fun getItemId(i: Int): Long {
        // Falls back to -1 when the cursor data has gone stale, instead of letting the exception
        // escape to the list.
        var result: Long = -1

        try {
            result = super.getItemId(i)
        } catch (e: StaleDataException) {
            val msg = "Unable to retrieve item id on position: $i"
            Log.e(tag, msg, e)

            // The error is always written to Log, but it goes to ErrorLogger only in debug mode.
            if (devicePrefs.isDebugMode) {
                ErrorLogger.logMessage(tag, msg)
                ErrorLogger.logThrowable(e)
            }
        }

        return result
    }

    override fun getItemViewType(i: Int): Int {
        // Matches the layout chosen in newView, so the list never recycles a grid row as a list
        // row or the reverse.
        return if (listMode) listViewType else gridViewType
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val layoutResId =
            if (listMode) R.layout.drivertraq_document_list_row
            else R.layout.drivertraq_document_grid_row

        return LayoutInflater.from(context).inflate(layoutResId, parent, false)
    }

    override fun getViewTypeCount(): Int = 2

    fun setListener(listener: DocumentActionListener) {
        this.listener = listener
    }

    interface DocumentActionListener {
        fun onDocumentEdited(document: DriverDailyDocument)
        fun onDocumentDeleted(documentId: Long)
    }

    private inner class Holder(row: View) {
        val thumbnail = row.findViewById<ImageView>(R.id.documentImageIV)
        val typeLabel = row.findViewById<TextView>(R.id.documentTypeTV)
        val dateLabel = row.findViewById<TextView>(R.id.documenteDateTV)
        val editButton = row.findViewById<View>(R.id.documentActionEditBtn)
        val deleteButton = row.findViewById<View>(R.id.documentActionDeleteBtn)
    }

    private var listener: DocumentActionListener? = null
    private fun loadThumbnail(media: Media, view: ImageView) {
        // On a cache miss a task is started and the image view is filled later by
        // onThumbnailLoaded; on a hit the cached bitmap is set at once.
        if (bitmapCache[media.id] == null) {
            val task = MediaThumbnailTask(media, view)
            task.execute(media.id)
            task.setListener(this)
        } else {
            view.setImageBitmap(bitmapCache[media.id])
        }
    }

    override fun onThumbnailLoaded(bitmap: Bitmap?, media: Media, imageView: ImageView) {
        if (bitmap != null) {
            // The first bitmap stored for a media id is kept; later loads of the same id are
            // dropped in favour of it.
            if (bitmapCache[media.id] == null) {
                bitmapCache.put(media.id, bitmap)
            }
        }

        // Reads back from the cache, so a null result with nothing cached clears the image view.
        imageView.setImageBitmap(bitmapCache[media.id])
    }

    companion object {
        /**
         * Exposes the private listener to code outside the class; it stays null until setListener
         * is called.
         */
        @JvmStatic fun getListener(adapter: DriverDocumentCursorAdapter) = adapter.listener
    }
}
