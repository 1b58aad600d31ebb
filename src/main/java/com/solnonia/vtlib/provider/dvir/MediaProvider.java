/*
 * Stores media records, each a file path plus the id of the model that owns it, and builds batch
 * operations that bring a model's stored media in line with a given list. collectSaveOperations
 * compares that list with the stored rows for the owner. It updates media that already have an id,
 * inserts new media, and deletes stored media that the list no longer contains. When the owner is
 * inserted in the same batch, media operations take its id through a back reference to the owner's
 * operation index. deleteById removes the media file before the row.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.provider.dao.BaseDao;

import java.util.List;
import java.util.Set;

public class MediaProvider extends BaseDao<Media> {

    public MediaProvider(Context context, Uri uri, Set<String> availableColumns) {
        super(context, uri, availableColumns);
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(uri, "uri");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(availableColumns, "availableColumns");
    }

    /**
     * Returns every media row owned by the given model id; findByModelId runs the same query but
     * keeps a single result.
     */
    public final List<Media> findAllByModelId(long id) {
        Cursor cursor = getDoNotNotify().query(loadAuthority(), null, "model_reference_id = ?", new String[]{String.valueOf(id)}, null);
        return readListAndClose(cursor);
    }

    public final Media findByModelId(long id) {
        Cursor cursor = getDoNotNotify().query(loadAuthority(), null, "model_reference_id = ?", new String[]{String.valueOf(id)}, null);
        return readSingle(cursor);
    }

    @Override
    public Media fromCursor(Cursor c) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(c, "cursor");
        Media media = new Media();
        fillModel(c, media);
        String string = c.getString(c.getColumnIndex("absolute_path"));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(string, "cursor.getString(cursor.\u2026ls.COLUMN_ABSOLUTE_PATH))");
        media.setAbsolutePath(string);
        int columnIndex = c.getColumnIndex("model_reference_id");
        media.setModelReferenceId(c.getLong(columnIndex));
        return media;
    }

    @Override
    public ContentValues toContentValues(Media model) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
        ContentValues contentValues = toBaseContentValues(model);
        contentValues.put("absolute_path", model.getAbsolutePath());
        contentValues.put("model_reference_id", model.getModelReferenceId());
        return contentValues;
    }

    @Override
    public int deleteById(long id) {
        Media media = findById(id);
        if (media != null) {
            MediaUtils.deleteFile(media.getAbsolutePath());
        }
        return super.deleteById(id);
    }

    /**
     * referenceId is the owner's local id, or 0 when the owner is inserted in this batch at
     * insertDVIROperationIndex; stored rows are keyed by local id to track which remain.
     */
    public final void collectSaveOperations(List<ContentProviderOperation> list, List<Media> models, long referenceId, int insertDVIROperationIndex) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(list, "operations");
        List<Media> existingMedias = findAllByModelId(referenceId);
        androidx.collection.LongSparseArray<Media> existingMap = new androidx.collection.LongSparseArray<>(existingMedias.size());
        for (Media m : existingMedias) {
            existingMap.put(m.getId(), m);
        }
        if (models != null) {
            for (Media media : models) {
                media.setModelReferenceId(referenceId);
                // Media carrying only a server id is matched to its stored row, so it is updated
                // instead of inserted a second time.
                if (media.getId() == 0L && media.getServerId() > 0) {
                    Media existing = findByServerId(media.getServerId());
                    if (existing != null) {
                        media.setId(existing.getId());
                    }
                }
                if (media.getId() > 0L) {
                    if (referenceId == 0L) {
                        // A stored media whose owner is inserted in this batch takes the owner's new id.
                        list.add(ContentProviderOperation.newUpdate(loadAuthority()).withValues(toContentValues(media))
                                .withSelection("_id = ?", new String[]{String.valueOf(media.getId())})
                                .withValueBackReference("model_reference_id", insertDVIROperationIndex).build());
                    } else {
                        // The owner already has an id, so a plain update is enough.
                        addUpdateOperation(list, media);
                    }
                    // Media still present in the list is kept, so it is dropped from the set that
                    // gets deleted below.
                    existingMap.remove(media.getId());
                } else {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(loadAuthority())
                            .withValues(toContentValues(media));
                    // model_reference_id equals referenceId here, so the back reference is used
                    // only for a new owner; e.g. an owner insert at index 3 gives new media the id
                    // from operation result 3.
                    if (media.getModelReferenceId() == 0L) {
                        builder.withValueBackReference("model_reference_id", insertDVIROperationIndex);
                    }
                    ContentProviderOperation op = builder.build();
                    kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(op, "builder.build()");
                    list.add(op);
                }
            }
        }
        // Stored media that is no longer in the given list gets deleted.
        int size = existingMap.size();
        // Example: stored ids 5 and 7 with only 5 in the list give one delete operation, for 7.
        for (int i = 0; i < size; i++) {
            long id = existingMap.keyAt(i);
            ContentProviderOperation op = BaseDao.Companion.newDeleteOperation(loadAuthority(), id);
            list.add(op);
        }
    }

    /**
     * Single-media form with no server id lookup and no deletes; a media that has an id is always
     * updated directly, even when referenceId is 0.
     */
    public final void collectSaveOperation(List<ContentProviderOperation> list, Media model, long referenceId, int insertDVIROperationIndex) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(list, "operations");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "media");
        model.setModelReferenceId(referenceId);
        if (model.getId() > 0L) {
            addUpdateOperation(list, model);
        } else {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(loadAuthority())
                    .withValues(toContentValues(model));
            if (model.getModelReferenceId() == 0L) {
                builder.withValueBackReference("model_reference_id", insertDVIROperationIndex);
            }
            ContentProviderOperation op = builder.build();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(op, "builder.build()");
            list.add(op);
        }
    }
}
