/*
 * Shows DVIR forms as rows with a name and an optional thumbnail, for both the spinner and its
 * dropdown. A thumbnail comes either from the form's first media item, loaded by a
 * MediaThumbnailTask that reports back through onThumbnailLoaded, or from a bundled image matched
 * by form name. Bitmaps are cached by row position, and a row view is painted only if it still
 * shows the row the load was for. Call setThumbnailsVisible before views are built, because
 * holders read the flag when they are created.
 */
package com.solnonia.drivertraq.dvir;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.lib.R;

import app.core.ui.adapter.ArrayAdapterBase;

import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.util.MediaThumbnailTask;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class FormAdapter extends ArrayAdapterBase<DvirForm> implements MediaThumbnailTask.OnThumbnailLoadedListener {

    private LayoutInflater inflater;
    /**
     * Keyed by row position, not by form id, and entries are never removed in this class.
     */
    private androidx.collection.LongSparseArray<Bitmap> thumbnailCache;
    /**
     * Records which row each media load was started for. With identity keys, only the same Media
     * object finds its entry.
     */
    private final Map<Media, Long> requestedPositions = new IdentityHashMap<>();
    private boolean thumbnailsVisible = false;
    private Bitmap defaultBitmap;

    public FormAdapter(Context context, List<DvirForm> objects) {

        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        thumbnailCache = new androidx.collection.LongSparseArray<>();
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_forms_default_image);
    }

    public List<DvirForm> getAllForms() { return getForms(); }

    public List<DvirForm> getForms() {

        return super.items;
    }

    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getView(position, convertView, parent);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        FormViewHolder holder;

        // Row views are recycled: a new view gets a holder stored as its tag, and a reused view
        // returns its existing holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_form_item, parent, false);
            holder = new FormViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FormViewHolder) convertView.getTag();
        }

        final DvirForm form = getItem(position);

        holder.nameView.setText(form.getName());

        // The tag records which row the view now shows, so the load callback can check it. The
        // default image is set first so a recycled view doesn't keep showing the previous row's
        // picture.
        holder.thumbnail.setTag(position);
        holder.thumbnail.setImageBitmap(defaultBitmap);

        if (thumbnailsVisible) {
            // Forms with a negative id, such as the id -1 placeholder, and forms without media use
            // the name-matched bundled image instead.
            if (form.getId() > -1 && form.getMedia().size() > 0) {
                loadThumbnail(getItem(position).getMedia().get(0), holder.thumbnail, position);
            } else {
                loadDefaultBitmap(form, holder.thumbnail, position);
            }
        }

        return convertView;
    }

    public FormAdapter setThumbnailsVisible(boolean visible) {

        thumbnailsVisible = visible;
        return this;
    }

    @Override public DvirForm getItem(int position) {
        return super.getItem(position);
    }

    private void loadDefaultBitmap(DvirForm form, ImageView thumbnail, long position) {

        Bitmap bitmap;

        Resources res = inflater.getContext().getResources();
        // The names and images arrays are matched by index, so entry i of one must go with entry i
        // of the other.
        String[] defaultNames = res.getStringArray(R.array.appBasedDefaultInspectionForms_names);
        TypedArray defaultImgIds = res.obtainTypedArray(R.array.appBasedDefaultInspectionForms_images);

        bitmap = thumbnailCache.get(position);
        if (bitmap == null) {
            bitmap = defaultBitmap;

            for (int i = 0; i < defaultNames.length; i++) {
                // If names entry 4 reads Tractor, a form named tractor matches it and image 4 is
                // decoded. With no match, the default image is used and cached.
                if (defaultNames[i].equalsIgnoreCase(form.getName())) {
                    int imgId = defaultImgIds.getResourceId(i, 0);
                    bitmap = BitmapFactory.decodeResource(res, imgId);
                    break;
                }
            }

            thumbnailCache.put(position, bitmap);
            thumbnail.setImageBitmap(bitmap);
        } else {
            thumbnail.setImageBitmap(bitmap);
        }

        // The TypedArray must be recycled after use, and this line runs on both the cached and
        // uncached paths.
        defaultImgIds.recycle();
    }

    @Override public void onThumbnailLoaded(Bitmap bitmap, Media m, ImageView imageView) {

        // the position the load was requested for; the view's tag may since point at another row
        long viewPosition = Long.parseLong(imageView.getTag().toString());
        Long requested = requestedPositions.get(m);
        // Say a load requested for row 3 finishes after its view was reused for row 7: position is
        // 3 and viewPosition is 7, so the bitmap is cached for row 3 and the view is left alone.
        long position = requested != null ? requested : viewPosition;

        // cache the values
        if (thumbnailCache.get(position) == null) {
            // The first bitmap stored for a row is kept, and later loads for that row don't
            // replace it.
            thumbnailCache.put(position, bitmap);
        }

        // set the values
        if (position == viewPosition) {
            imageView.setImageBitmap(thumbnailCache.get(position));
        }
    }

    private void loadThumbnail(Media m, ImageView imageView, long position) {

        Bitmap bitmap = thumbnailCache.get(position);
        if (bitmap == null) {
            // The row is recorded before the task starts, so the callback can find it.
            requestedPositions.put(m, position);
            MediaThumbnailTask thumbnailTask = new MediaThumbnailTask(m, imageView);
            thumbnailTask.execute(position);
            thumbnailTask.setListener(this);
        } else {
            imageView.setImageBitmap(thumbnailCache.get(position));
            // Only this cached path reapplies the visibility flag to an existing view.
            imageView.setVisibility(thumbnailsVisible ? View.VISIBLE : View.GONE);
        }
    }

    private class FormViewHolder {

        TextView nameView;
        ImageView thumbnail;

        public FormViewHolder(View v) {

            thumbnail = (ImageView) v.findViewById(R.id.ivFormThumbnail);
            nameView = (TextView) v.findViewById(R.id.tvFormName);

            // Visibility is fixed from the flag at the moment the holder is built.
            thumbnail.setVisibility(thumbnailsVisible ? View.VISIBLE : View.GONE);
        }
    }
}
