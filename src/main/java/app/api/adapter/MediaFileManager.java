package app.api.adapter;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import app.network.ApiClient;

import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.Model;
import com.solnonia.vtlib.provider.dvir.MediaProvider;
import com.solnonia.vtlib.util.FileUtils;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Media file manager.
 *
 * @property mediaApiPath Media api path.
 * @property okHttpHelper Http client helper.
 */
public final class MediaFileManager {

	private final String mediaApiPath;
    private final ApiClient okHttpHelper;
	private final String tag;

    public MediaFileManager(String mediaApiPath, ApiClient okHttpHelper) {
        this.mediaApiPath = mediaApiPath;
        this.okHttpHelper = okHttpHelper;
        this.tag = MediaFileManager.class.getSimpleName();
    }

    /**
     * Builds a media whose file lies in the public pictures folder.
     */
    public final Media findPictureMedia(MediaProvider mediaDbHelper, long mediaId, String mediaFileName) {
        // Files go in the "RouteBook" subfolder of the public pictures directory.
        File ppDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RouteBook");
        return buildMedia(ppDir, mediaDbHelper, mediaId, mediaFileName);
    }

    /**
     * Builds a media whose file lies in the signatures folder.
     */
    public final Media findCachedMedia(MediaProvider mediaDbHelper, long mediaId, String mediaFileName) {
        // Signature files go in the signatures folder.
        File ppDir = FileUtils.INSTANCE.getSignaturesDir();
        return buildMedia(ppDir, mediaDbHelper, mediaId, mediaFileName);
    }

    /**
     * Builds a media for the given server id and file, taking the local id from the database when stored there.
     */
    private Media buildMedia(File destination, MediaProvider mediaDbHelper, long mediaId, String mediaFileName) {
        // The name comes from JSON, so it must not resolve outside the folder. A name such as
        // "../x.png" is rejected with IllegalArgumentException.
        if (!isWithinDirectory(destination, new File(destination, mediaFileName))) {
            throw new IllegalArgumentException(tag + " invalid media file name: " + mediaFileName);
        }
        Media media = new Media();
        media.setServerId(mediaId);
        // The path joins the folder's path and the name as given, not the canonical path.
        media.setAbsolutePath(destination.getPath() + File.separator + mediaFileName);
        // Only the local id is taken from the stored row. Without a row the media keeps its
        // default id.
        Model mediaFromDb = mediaDbHelper.findByServerId(media.getServerId());
        if (mediaFromDb != null) {
            media.setId(mediaFromDb.getId());
        }
        return media;
    }

    /**
     * Tells whether the file resolves to a location below the given directory.
     */
    private static boolean isWithinDirectory(File directory, File file) {
        try {
            // Canonical paths resolve ".." and links before comparing. The trailing separator
            // stops a sibling such as "RouteBook2" from matching "RouteBook". If either path
            // cannot be resolved, the file counts as outside.
            String basePath = directory.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Download media file from server.
     *
     * @param media Media to download.
     * @param acct  Account associated to download.
     */
    public final void downloadMedia(Media media, Account acct, Bitmap.CompressFormat compressFormat) {
        // Nothing happens without a media or a path, or when the file already exists.
        if ((media != null ? media.getAbsolutePath() : null) != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;

            File localMedia = new File(media.getAbsolutePath());
            if (!localMedia.exists()) {
                // Example: path "/api/media" and server id 42 give "/api/media/42".
                String url = this.mediaApiPath + "/" + media.getServerId();
                Call call = this.okHttpHelper.newCall(acct, url, null);
                Response response = null;

                try {
                    response = this.okHttpHelper.executeCall(call);
                    ResponseBody body = response.body();

                    Bitmap imageBitmap = BitmapFactory.decodeStream(body.byteStream());
                    this.saveBitmap(imageBitmap, localMedia, compressFormat);
                } catch (FileNotFoundException e) {
                    Log.e(this.tag, "Media file not found.", (Throwable)e);
                } finally {
                    FileUtils.INSTANCE.closeQuietly((Closeable)response);
                }

            }
        }
    }

    public static void downloadMedia(MediaFileManager manager, Media media, Account acct, Bitmap.CompressFormat compressFormat, int mask, Object marker) {
        // Bit value 4 marks compressFormat as omitted; it then defaults to JPEG.
        if ((mask & 4) != 0) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        }
        manager.downloadMedia(media, acct, compressFormat);
    }

    /**
     * Writes the bitmap to the file at full quality and recycles it.
     */
    private void saveBitmap(Bitmap imageBitmap, File localMedia, Bitmap.CompressFormat compressFormat) throws FileNotFoundException {
        // A bitmap that failed to decode writes no file, so a later call tries the download again.
        if (imageBitmap != null) {
            FileOutputStream fos = (FileOutputStream)null;

            try {
                fos = new FileOutputStream(localMedia);
                // Quality 100 is the maximum; lossless formats such as PNG ignore it. The bitmap
                // is recycled afterwards and must not be used again.
                imageBitmap.compress(compressFormat, 100, (OutputStream)fos);
                imageBitmap.recycle();
            } finally {
                FileUtils.INSTANCE.closeQuietly((Closeable)fos);
            }

        }
    }
}
