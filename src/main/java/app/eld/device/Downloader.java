/*
 * Starts downloads through Android's DownloadManager and reports their status as readable text.
 * enqueueDownload records the controller, moves the single completion receiver onto the
 * controller's context and then enqueues the request. DownloadCompleteReceiver later reads
 * downloadManager and controller from this object, so an enqueue must come first. getStatusText
 * queries one download by id and turns its status and reason codes into names.
 */
package app.eld.device;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

class Downloader {
    DownloadManager downloadManager;
    EldDevice controller;

    /**
     * One receiver instance for this object's lifetime, pointing back at it for downloadManager
     * and controller.
     */
    public BroadcastReceiver completeReceiver = new DownloadCompleteReceiver(this);

    /**
     * The context the receiver is currently registered with, or null before the first enqueue.
     */
    private Context registeredContext;

    long enqueueDownload(Uri aUri, EldDevice controller) {
        this.controller = controller;
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Unregistering from the previous context first means the one receiver is never registered
        // with two contexts at once when a later call passes a different controller.
        if (registeredContext != null) {
            registeredContext.unregisterReceiver(completeReceiver);
        }
        registeredContext = this.controller.context;
        registeredContext.registerReceiver(completeReceiver, filter);

        long id = 0;

        downloadManager = (DownloadManager) this.controller.context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(aUri);
        request.setTitle("Data Download");
        request.setDescription("Android Data download using DownloadManager.");

        // Returns the id DownloadManager assigns. The same id arrives in the completion broadcast,
        // and getStatusText expects it.
        id = downloadManager.enqueue(request);

        return id;
    }

    private String buildStatusText(Cursor c, long aDownloadId) {
        String stText = "";
        String rsnText = "";

        // COLUMN_REASON has meaning only for failed and paused rows; for other statuses it is read
        // but not used.
        int sidx = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = c.getInt(sidx);
        int ridx = c.getColumnIndex(DownloadManager.COLUMN_REASON);
        int reason = c.getInt(ridx);
        int lpidx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        String filePath = c.getString(lpidx);
        // Example: a paused row with reason PAUSED_WAITING_FOR_NETWORK gives "STATUS_PAUSED
        // PAUSED_WAITING_FOR_NETWORK". A pending or running row, or a reason not listed here,
        // leaves the reason empty, so the result ends with a single trailing space.
        switch (status) {
            case DownloadManager.STATUS_FAILED:
                stText = "STATUS_FAILED";
                switch (reason) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        rsnText = "ERROR_CANNOT_RESUME";
                        break;
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        rsnText = "ERROR_DEVICE_NOT_FOUND";
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        rsnText = "ERROR_FILE_ALREADY_EXISTS";
                        break;
                    case DownloadManager.ERROR_FILE_ERROR:
                        rsnText = "ERROR_FILE_ERROR";
                        break;
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        rsnText = "ERROR_HTTP_DATA_ERROR";
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        rsnText = "ERROR_INSUFFICIENT_SPACE";
                        break;
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        rsnText = "ERROR_TOO_MANY_REDIRECTS";
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        rsnText = "ERROR_UNHANDLED_HTTP_CODE";
                        break;
                    case DownloadManager.ERROR_UNKNOWN:
                        rsnText = "ERROR_UNKNOWN";
                        break;
                }
                break;
            case DownloadManager.STATUS_PAUSED:
                stText = "STATUS_PAUSED";
                switch (reason) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        rsnText = "PAUSED_QUEUED_FOR_WIFI";
                        break;
                    case DownloadManager.PAUSED_UNKNOWN:
                        rsnText = "PAUSED_UNKNOWN";
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        rsnText = "PAUSED_WAITING_FOR_NETWORK";
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        rsnText = "PAUSED_WAITING_TO_RETRY";
                        break;
                }
                break;
            case DownloadManager.STATUS_PENDING:
                stText = "STATUS_PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                stText = "STATUS_RUNNING";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                stText = "STATUS_SUCCESSFUL";
                rsnText = "Filename:" + filePath;
                break;
        }
        return stText + " " + rsnText;
    }

    /**
     * The cursor is closed in finally on both return paths. An id with no row gives "Status not
     * available" followed by a CRLF, which the other results lack.
     */
    String getStatusText(long aDownloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(aDownloadId);
        Cursor c = downloadManager.query(query);
        try {
            if (c.moveToFirst()) {
                return buildStatusText(c, aDownloadId);
            } else {
                return "Status not available\r\n";
            }
        } finally {
            c.close();
        }
    }
}
