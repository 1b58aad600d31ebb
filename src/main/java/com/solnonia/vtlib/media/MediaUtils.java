/*
 * Bitmap and file helpers for report photos: naming capture files, decoding sampled and
 * EXIF-rotated thumbnails, and compressing photos in place. A capture file is named by
 * getOutputMediaUri; after the camera writes it, compressImage decodes it to about 300000 pixels,
 * rotates it and overwrites the same path as JPEG. A context that implements OnCompressedListener
 * is then told the result. Compression and its callback run only while storage permission is held.
 */
package com.solnonia.vtlib.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.permission.Permission;
import app.permission.PermissionHelper;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class MediaUtils {

    private static String logTag = "com.solnonia.vtlib.media.c";

    public static Bitmap decodeSampledBitmapFromPath(String pathName, int reqSize) {

        Bitmap bitmap = null;
        File file = new File(pathName);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions; a failed read leaves them at -1, and the
        // method then returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        if (options.outWidth != -1 && options.outHeight != -1) {
            // Sample down by the ratio of the larger dimension to the requested size.
            int originalSize = options.outHeight > options.outWidth ? options.outHeight
                    : options.outWidth;
            options = new BitmapFactory.Options();
            // For example, a 4000x3000 photo with reqSize 200 gives 4000 / 200 = 20. An image
            // smaller than reqSize gives 0, which the decoder treats as no sampling.
            options.inSampleSize = originalSize / reqSize;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        }

        return bitmap;
    }

    public static int getImageRotation(Media media) {
        int rotate = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(media.getAbsolutePath());
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations map to degrees; normal, flipped or missing orientation
            // gives 0, and a read error also returns 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            Log.e(MediaUtils.class.getSimpleName(), "Error getting rotation", e);
        }

        return rotate;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (rotate != 0) {
            if (bitmap != null) {
                Matrix mtx = new Matrix();
                // Rotates about the bitmap's centre. The source is recycled only when createBitmap
                // returned a new object, so callers must use the returned bitmap and not the one
                // passed in.
                mtx.setRotate(rotate, ((float) bitmap.getWidth()) / 2.0f, ((float) bitmap.getHeight()) / 2.0f);
                try {
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
                    if (bitmap != rotatedBitmap) {
                        bitmap.recycle();
                        bitmap = rotatedBitmap;
                    }
                } catch (OutOfMemoryError e) {
                    throw e;
                }
            }
        }

        return bitmap;
    }

    /**
     * Returns null when the pictures directory cannot be created.
     */
    public static Uri getOutputMediaUri(Context context, MediaType mediaType) {
        String path = getOutputMediaFileName(mediaType);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        Uri contentUri = FileUtils.INSTANCE.getUriForFile(context, file);

        return contentUri;
    }

    /** The file behind a uri of getOutputMediaUri: a file uri's path, or the file a FileProvider uri names under its "external" root. */
    public static String getFilePath(Uri uri) {
        // For example, a content uri whose path segments are a/b/c maps to b/c under external
        // storage, because the first segment is dropped.
        if (!"content".equals(uri.getScheme())) return uri.getPath();
        return new File(Environment.getExternalStorageDirectory(), TextUtils.join("/", uri.getPathSegments().subList(1, uri.getPathSegments().size()))).getPath();
    }

    private static String getOutputMediaFileName(MediaType mediaType) {

        // Names have one-second resolution, so two captures in the same second get the same file
        // name.
        String timestamp = DateTimeFormat.forPattern("yyyy-MM-dd-HH.mm.ss").print(DateTime.now());

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SolnoNia");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(logTag + ".getOutputMediaFileName", "failed to create directory");
                return null;
            }
        }

        if (mediaType == MediaType.IMAGE) {
            return mediaStorageDir.getPath() + File.separator + "IMG_" + timestamp + ".jpg";
        } else {
            return mediaStorageDir.getPath() + File.separator + "VID_" + timestamp + ".mp4";
        }
    }

    /**
     * Returns false for a null or empty name, a missing file, or a failed delete.
     */
    public static boolean deleteFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        File file = new File(fileName);

        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    public static Bitmap decodeScaledBitmap(Media media) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // get the dimensions of the bitmap
        BitmapFactory.decodeFile(media.getAbsolutePath(), options);

        int sampleSize = 1;
        // Raises the sample size until pixels divided by its square fall to 300000 or less. For
        // example, 4000x3000 (12000000 pixels) stops at 7, since 12000000 / 49 is about 244898. If
        // the bounds read failed, -1 times -1 is 1, so the loop never runs.
        while ((options.outWidth * options.outHeight) * (1 / Math.pow(sampleSize, 2)) > 300000) {
            sampleSize++;
        }

        // compress by sample size
        if (sampleSize > 1) {
            // Steps back one sample size so the decode stays above the target and the exact
            // scaling below only shrinks; 7 becomes 6 in the example.
            sampleSize--;
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap sampleSizeBitmap = BitmapFactory.decodeFile(media.getAbsolutePath(), options);

            double height = sampleSizeBitmap.getHeight();
            double width = sampleSizeBitmap.getWidth();
            double bitmapRatio = width / height;
            // Solves width times height = 300000 with the aspect ratio kept. For a 4:3 bitmap, s_h
            // = sqrt(300000 / 1.333) ≈ 474 and s_w ≈ 632.
            double s_h = Math.sqrt(300000 / bitmapRatio);
            double s_w = s_h / height * width;

            Bitmap res = Bitmap.createScaledBitmap(sampleSizeBitmap, (int) s_w, (int) s_h, true);
            sampleSizeBitmap.recycle();
            System.gc();
            return res;

        } else {
            try {
                // Images already at or under 300000 pixels are decoded at full size without
                // scaling.
                Bitmap bitmap = BitmapFactory.decodeFile(media.getAbsolutePath());
                return bitmap;
            } catch (Exception e) {
                Crashlytics.logException(e);
                return null;
            }
        }
    }

    /**
     * Fits the bitmap in a maxDimension square with its aspect ratio kept. For example, 1600x1200
     * with 400 gives ratio 1.333 and 400x300; a portrait or square image fixes the height at
     * maxDimension instead.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxDimension) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int resizedWidth = maxDimension;
        int resizedHeight = maxDimension;

        float aspectRatio = (float) originalWidth / originalHeight;

        if (aspectRatio > 1)
        {
            resizedHeight = (int)(resizedWidth / aspectRatio);
        }
        else
        {
            resizedWidth = (int)(resizedHeight * aspectRatio);
        }

        return Bitmap.createScaledBitmap(bitmap, resizedWidth, resizedHeight, true);
    }

    /**
     * Without storage permission nothing runs and no listener is ever called.
     */
    public static void compressImage(Media media, Context context) {
         if ( PermissionHelper.hasPermission(context, Permission.Storage) ) {
             new ImageCompressTask().execute(media, context);
         }
    }

    public enum MediaType {
        IMAGE,
        VIDEO
    }

    /**
     * params[0] must be the Media and params[1] a Context. The result code is 0 when cancelled or
     * when decoding gave no bitmap (0 is also RESULT_CANCELED), RESULT_CANCELED on a write error,
     * and RESULT_OK after the file was rewritten.
     */
    private static class ImageCompressTask extends AsyncTask<Object, Integer, Integer> {

        private Context context;
        private Exception error;

        @Override
        protected Integer doInBackground(Object... params) {
            Media media = (Media) params[0];
            context = (Context) params[1];

            if (isCancelled()) {
                return 0;
            }

            int rotation = MediaUtils.getImageRotation(media);
            Bitmap resizedBitmap = decodeScaledBitmap(media);
            Bitmap rotateBitmap = MediaUtils.rotateBitmap(resizedBitmap, rotation);

            if (rotateBitmap == null)
                return 0;

            try {

                // Overwrites the original file at the same path with a quality-50 JPEG of the
                // scaled, rotated bitmap.
                OutputStream fOut = context.getContentResolver().openOutputStream(Uri.fromFile(new File(media.getAbsolutePath())));
                rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                fOut.close();
            } catch (IOException e) {
                error = e;
                return Activity.RESULT_CANCELED;
            }

            return Activity.RESULT_OK;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // Only success is reported, and only to a context that implements
            // OnCompressedListener; a failure produces no callback at all.
            if (resultCode == Activity.RESULT_OK) {
                if (context != null && context instanceof MediaUtils.OnCompressedListener) {
                    ((MediaUtils.OnCompressedListener) context).onCompressed(Activity.RESULT_OK);
                }
            }
        }
    }

    public interface OnCompressedListener {
        public void onCompressed(int resultCode);
    }
}
