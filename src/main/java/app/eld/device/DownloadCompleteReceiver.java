/*
 * Reacts to the system's download-complete broadcast for the Downloader that owns it. It looks up
 * the finished download and, on success, hands its local file URI to the device controller as a
 * "file:" command on the controller's command queue.
 */
package app.eld.device;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final Downloader downloader;

    DownloadCompleteReceiver(Downloader d) {
        this.downloader = d;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        String cmd = new String();

        switch (intent.getAction()) {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                long doid01 = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query q02 = new DownloadManager.Query().setFilterById(doid01);
                // Relies on Downloader.enqueueDownload having set downloadManager before the
                // broadcast arrives.
                Cursor c = downloader.downloadManager.query(q02);
                if (c.moveToFirst()) {
                    int sidx = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(sidx);
                    int lpidx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String filePath = c.getString(lpidx);
                    // Failed downloads and rows without a local URI are only logged. The cursor is
                    // closed here because break skips the close below.
                    if (status != DownloadManager.STATUS_SUCCESSFUL || filePath == null) {
                        Log.i("ELD_FW", "Download not completed, status: " + status);
                        c.close();
                        break;
                    }
                    Log.i("ELD_FW", filePath);
                    try {
                        // The queued string is the prefix followed by the whole local URI exactly
                        // as DownloadManager reports it. Any exception from put is logged and the
                        // download is not queued.
                        downloader.controller.cmdQueue.put("file:" + filePath);
                    } catch (Exception ex) {
                        Log.i("ELD_FW", ex.getMessage());
                    }
                }
                c.close();
                break;
        }
    }
}
