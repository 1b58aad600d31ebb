/*
 * Drives a PrintDocumentAdapter through its two phases by hand: onLayout with the stored
 * attributes, then, from onLayoutFinished, onWrite of all pages into a descriptor opened on the
 * destination file. The descriptor lives only between those phases. Each write outcome closes it
 * before the caller's Callback hears of the result, so the file is closed by the time onSuccess
 * runs.
 */
package print.pdf

import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.util.Log
import java.io.File
import java.io.IOException

/**
 * Writes what a PrintDocumentAdapter (a WebView's, for instance) prints to a PDF file, laid out with
 * the given attributes, without the system print dialog.
 */
class PdfPrint(private val printAttributes: PrintAttributes) {

    /**
     * Exactly one of these is called for each print.
     */
    interface Callback {
        fun onSuccess()

        fun onFailure(errorMsg: String)

        fun onCancelled()
    }

    fun print(printAdapter: PrintDocumentAdapter, destination: File, callback: Callback) {
        // No old attributes, cancellation signal or extras are passed, so the adapter lays out as
        // for a first print that nothing here can cancel.
        printAdapter.onLayout(null, printAttributes, null, object : PrintDocumentAdapter.LayoutResultCallback() {
            override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) {
                val output: ParcelFileDescriptor
                try {
                    destination.parentFile?.mkdirs()
                    // TRUNCATE drops any earlier content of an existing file. If opening fails,
                    // the error goes to onFailure and no write starts.
                    output = ParcelFileDescriptor.open(destination, ParcelFileDescriptor.MODE_READ_WRITE
                            or ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE)
                } catch (e: IOException) {
                    Log.e(TAG, "Cannot open $destination", e)
                    callback.onFailure(e.toString())
                    return
                }
                // The fresh CancellationSignal is never cancelled here, so onWriteCancelled can
                // come only from the adapter itself.
                printAdapter.onWrite(arrayOf(PageRange.ALL_PAGES), output, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
                    override fun onWriteFinished(pages: Array<PageRange>) {
                        close(output)
                        callback.onSuccess()
                    }

                    override fun onWriteFailed(error: CharSequence?) {
                        close(output)
                        callback.onFailure(error?.toString() ?: "")
                    }

                    override fun onWriteCancelled() {
                        close(output)
                        callback.onCancelled()
                    }
                })
            }

            override fun onLayoutFailed(error: CharSequence?) {
                callback.onFailure(error?.toString() ?: "")
            }

            override fun onLayoutCancelled() {
                callback.onCancelled()
            }
        }, null)
    }

    companion object {
        private const val TAG = "PdfPrint"

        /**
         * A failed close is only logged and does not change which callback follows.
         */
        private fun close(output: ParcelFileDescriptor) {
            try {
                output.close()
            } catch (e: IOException) {
                Log.w(TAG, "Cannot close the PDF file", e)
            }
        }
    }
}
