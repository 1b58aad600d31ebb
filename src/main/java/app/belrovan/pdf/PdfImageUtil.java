package app.belrovan.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import com.solnonia.vtlib.exceptions.ErrorCode;
import com.solnonia.vtlib.exceptions.SolnoNiaException;

import java.io.ByteArrayOutputStream;

public final class PdfImageUtil {
    public static final Companion companion = new Companion();
    private static final String TAG = PdfImageUtil.class.getSimpleName();
    private final String copyright;

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null bitmap yields an empty string instead of throwing. With scale true, the image is
         * cropped to a square and redrawn at 250x250 before compression.
         */
        public final String encodeBitmap(Bitmap bitmap, boolean scale) {
            String encoded;
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                (scale ? scaleBitmap(bitmap, 250, 250) : bitmap).compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                // Flag 0 is Base64.DEFAULT, which wraps the output with line breaks.
                encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
            } else {
                encoded = "";
            }
            return encoded;
        }

        public final Bitmap captureView(View view) {
            view.setDrawingCacheEnabled(true);
            Bitmap drawingCache = view.getDrawingCache();
            // getDrawingCache returns null when the cache cannot be built. In that case this
            // throws SolnoNiaException with IoError. Otherwise the cache is copied before
            // destroyDrawingCache releases it.
            if (drawingCache != null) {
                Bitmap bitmap = Bitmap.createBitmap(drawingCache);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                view.destroyDrawingCache();
                return bitmap;
            }
            throw new SolnoNiaException(ErrorCode.IoError, "Error creating bitmap from view. Likely caused by an out of memory error.");
        }

        // Centered source rectangle with the target's aspect ratio.
        private final Rect calculateCropRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
            float width = (float) srcWidth;
            float height = (float) srcHeight;
            float targetRatio = ((float) dstWidth) / ((float) dstHeight);
            // Wider sources lose columns on both sides and taller ones lose rows. For example,
            // 1000x500 to 250x250 gives ratio 1, 2 > 1, cropWidth 500, left 250, so
            // Rect(250,0,750,500). A 500x1000 source gives Rect(0,250,500,750).
            if (width / height > targetRatio) {
                int cropWidth = (int) (height * targetRatio);
                int left = (srcWidth - cropWidth) / 2;
                return new Rect(left, 0, cropWidth + left, srcHeight);
            }
            int cropHeight = (int) (width / targetRatio);
            int top = (srcHeight - cropHeight) / 2;
            return new Rect(0, top, srcWidth, cropHeight + top);
        }

        private final Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
            // Mapping a crop with the target's aspect ratio onto the full width x height rectangle
            // fills the output without stretching.
            Rect rect = calculateCropRect(bitmap.getWidth(), bitmap.getHeight(), width, height);
            Rect rect2 = new Rect(0, 0, width, height);
            Bitmap createBitmap = Bitmap.createBitmap(rect2.width(), rect2.height(), Bitmap.Config.ARGB_8888);
            new Canvas(createBitmap).drawBitmap(bitmap, rect, rect2, new Paint(2));
            return createBitmap;
        }
    }

    public PdfImageUtil(String copyright) {
        this.copyright = copyright;
    }
}
