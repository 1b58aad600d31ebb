/*
 * Reads a start and end time from its arguments, loads the matching request metrics when the
 * dialog is built, and shows their count with the range. Confirming turns that same list into CSV
 * text, writes it to a file in the app cache and passes a content Uri for it to the e-mail helper
 * as an attachment; cancelling does nothing. The fragment is meant to be made with newInstance,
 * since onCreateDialog requires both times in its arguments.
 */
package com.solnonia.vtlib.preferences

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import app.R
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.vtlib.model.IRequestDataMetric
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.util.EmailUtil
import com.solnonia.vtlib.util.FileUtils
import org.joda.time.DateTime
import java.io.File

/**
 * Asks to export the data usage metrics the user logged between two times (the range shown by
 * DataUsageReviewFragment), then writes them to a CSV file in the cache and hands it to a mail app.
 */
class ExportDataUsageFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Times travel as epoch milliseconds and are rebuilt as DateTime in the default time zone.
        val start = DateTime(args.getLong(ARG_START_TIME))
        val end = DateTime(args.getLong(ARG_END_TIME))
        // The query runs on the calling thread before the dialog shows, and the count in the
        // message and the exported rows come from this one list, so they agree.
        val metrics = loadMetrics(start, end)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.export_data_usage_title)
            .setMessage(getString(R.string.export_data_usage_message, metrics.size, start.toString(DATE_FORMAT), end.toString(DATE_FORMAT)))
            .setPositiveButton(R.string.ok) { _, _ -> export(metrics, start, end) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    /** The same selection as DataUsageReviewFragment's list. */
    private fun loadMetrics(start: DateTime, end: DateTime): List<IRequestDataMetric> {
        // A metric is kept only if its whole span lies inside the range and it belongs to the
        // signed-in user; a request that begins before start or ends after end is left out.
        val selection = "start_timestamp >= ? AND end_timestamp <= ? AND user = ?"
        val selectionArgs = arrayOf(start.millis.toString(), end.millis.toString(), userSession.username)
        // A null projection returns every column, and rows come back by start time, which sets the
        // CSV row order.
        val cursor = appContext.contentResolver.query(VtContract.RequestDataMetricTable.getUri(), null, selection, selectionArgs, "start_timestamp")
        return appComponent.requestDataMetricDbHelper.readListAndClose(cursor)
    }

    private fun export(metrics: List<IRequestDataMetric>, start: DateTime, end: DateTime) {
        // The header order must match the appends below, one value per column, each row ending in
        // a newline.
        val csv = StringBuilder("user,url,start,end,request_length,compressed_request_length,response_length,compressed_response_length\n")
        for (metric in metrics) {
            csv.append(metric.user).append(',').append(metric.url).append(',')
                .append(metric.startTime).append(',').append(metric.endTime).append(',')
                .append(metric.requestLength).append(',').append(metric.compressedRequestLength).append(',')
                .append(metric.responseLength).append(',').append(metric.compressedResponseLength).append('\n')
        }
        // The name carries the range in FILE_FORMAT, so exporting the same range again writes over
        // the earlier file.
        val file = File(appContext.cacheDir, "data_usage_" + start.toString(FILE_FORMAT) + "_" + end.toString(FILE_FORMAT) + ".csv")
        file.writeText(csv.toString())
        val attachments = arrayListOf<Uri>(FileUtils.INSTANCE.getUriForFile(appContext, file))
        appComponent.emailUtil.sendEmail(null, null,
            getString(R.string.export_data_usage_subject, start.toString(DATE_FORMAT), end.toString(DATE_FORMAT)),
            null, EmailUtil.getTextType(), attachments)
    }

    companion object {
        private const val ARG_START_TIME = "startTime"
        private const val ARG_END_TIME = "endTime"
        /**
         * DATE_FORMAT is for people (12-hour clock with AM/PM); FILE_FORMAT suits file names
         * (24-hour, no spaces or colons).
         */
        private const val DATE_FORMAT = "MM-dd-yyyy hh:mm a"
        private const val FILE_FORMAT = "yyyyMMdd-HHmm"

        /**
         * Only the millis go into the Bundle, so the zone of the given DateTimes is not kept.
         */
        fun newInstance(startDate: DateTime, endDate: DateTime): ExportDataUsageFragment {
            val args = Bundle()
            args.putLong(ARG_START_TIME, startDate.millis)
            args.putLong(ARG_END_TIME, endDate.millis)
            val fragment = ExportDataUsageFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
