package com.solnonia.vtlib.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaUtils;

import java.lang.ref.WeakReference;

/**
 * Loads a thumbnail of the given Media in the background and passes it to the
 * listener only if the ImageView still has the ID it had when the task was
 * created, so a reused view doesn't get the wrong Media thumbnail.
 */
public class MediaThumbnailTask extends AsyncTask<Long, Void, Bitmap> {

    private OnThumbnailLoadedListener listener;
    private WeakReference<ImageView> imageViewRef;
    private int viewId;
    private Media media;

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(Bitmap bitmap, Media media, ImageView view);
    }

    /**
     * The view is held weakly so the task does not keep it alive. Its id is read once here and
     * compared again when the result arrives.
     */
    public MediaThumbnailTask(Media media, ImageView imageViewRef) {
        this.imageViewRef = new WeakReference<>(imageViewRef);
        this.viewId = imageViewRef.getId();
        this.media = media;
    }

    public void setListener(final OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(final Long... params) {
        // Rotation is read from the source and applied after decoding.
        final int degrees = MediaUtils.getImageRotation(media);

        return MediaUtils.rotateBitmap(MediaUtils.decodeSampledBitmapFromPath(media.getAbsolutePath(), 200), degrees);
    }

    /**
     * Given the result of a MediaThumbnailTask, send it to the UI.
     * @param result the result of loading a thumbnail image in the background
     */
    @Override
    protected void onPostExecute(final Bitmap result) {
        super.onPostExecute(result);

        // The result is dropped if the view was collected or now has a different id. Otherwise it
        // is passed on, even when it is null.
        if (imageViewRef != null && (imageViewRef.get() != null && viewId == imageViewRef.get().getId())) {
            if (listener != null) {
                listener.onThumbnailLoaded(result, media, imageViewRef.get());
            }
        }
    }
}
