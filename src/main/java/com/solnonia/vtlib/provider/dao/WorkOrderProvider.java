/*
 * Persists work orders together with their custom field values and their attached media.
 * fromCursor loads the row and then runs further queries for the media, through the media helper,
 * and for the fields, through FieldValueHelper. The insert and update operation builders first let
 * the base class add the work order operation, then add field and media operations that can refer
 * back to it by its index in the batch. Deleting by local id or by server id first reads
 * signature_filename, removes that file, and only then deletes the row.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.VtContract;

import java.io.File;
import java.util.List;

public final class WorkOrderProvider extends BaseDao<WorkOrder> {

    /**
     * Shared by fromCursor for reading media and by both operation builders for writing it.
     */
    private final WorkOrderMediaDbHelper workOrderMediaDbHelper;

    public WorkOrderProvider(Context context, WorkOrderMediaDbHelper workOrderMediaDbHelper) {
        super(context, VtContract.WorkorderTable.accessor.getUri(), VtContract.WorkorderTable.accessor.getColumns());
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(workOrderMediaDbHelper, "workOrderMediaDbHelper");

        this.workOrderMediaDbHelper = workOrderMediaDbHelper;
    }

    /**
     * Incomplete means complete_time equals 0; rows in DELETING state are left out.
     */
    public final List<WorkOrder> findIncompleteByUserId(long id) {
        ContentResolver contentResolver = getDoNotNotify();
        Uri uri = VtContract.WorkorderTable.accessor.getUri();

        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(id);
        selectionArgs[1] = RestState.DELETING.name();

        String selection = "user_id=? and rest_state!=? and complete_time=0";

        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

        return readListAndClose(cursor);
    }

    /**
     * Completed means complete_time above 0, with DELETING rows left out as in
     * findIncompleteByUserId.
     */
    public final List<WorkOrder> findCompletedByUserId(long id) {
        ContentResolver contentResolver = getDoNotNotify();
        Uri uri = VtContract.WorkorderTable.accessor.getUri();

        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(id);
        selectionArgs[1] = RestState.DELETING.name();

        String selection = "user_id=? and rest_state!=? and complete_time>0";

        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

        return readListAndClose(cursor);
    }

    public final String getSignatureFilenameById(long id) {
        return getSignatureFilename(id, "_id");
    }

    public final String getSignatureFilenameByServerId(long id) {
        return getSignatureFilename(id, "server_id");
    }

    @Override
    public int deleteByServerId(long id) {
        String signatureFilename = getSignatureFilenameByServerId(id);
        deleteFile(signatureFilename);
        return super.deleteByServerId(id);
    }

    @Override
    public WorkOrder fromCursor(Cursor c) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(c, "cursor");
        WorkOrder workOrder = new WorkOrder();

        fillModel(c, workOrder);

        workOrder.setActualStartTime(getDateTime(c, "actual_start_time"));
        workOrder.setActualStopTime(getDateTime(c, "actual_stop_time"));

        String comment = c.getString(c.getColumnIndex("comment"));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(comment, "cursor.getString(cursor.\u2026orkOrder.COLUMN_COMMENT))");
        workOrder.setComment(comment);

        workOrder.setCompletedTime(getDateTime(c, "complete_time"));

        String description = c.getString(c.getColumnIndex("description"));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(description, "cursor.getString(cursor.\u2026rder.COLUMN_DESCRIPTION))");
        workOrder.setDescription(description);

        workOrder.setJobSiteId(c.getLong(c.getColumnIndex("jobsite_id")));
        workOrder.setRequestedStartTime(getDateTime(c, "requested_start_time"));
        workOrder.setSignatureFilename(getNullableString(c, "signature_filename"));
        workOrder.setTotalTimeWorked(getRequiredDuration(c, "total_time_worked"));
        // user_id may be null and is kept as the model's user server id.
        workOrder.setUserServerId(getNullableLong(c, "user_id"));
        workOrder.setViewTimeStamp(getDateTime(c, "view_timestamp"));

        // Media is looked up by the local id that fillModel just set.
        List<Media> allMedia = workOrderMediaDbHelper.findAllByModelId(workOrder.getId());
        workOrder.setMedia(allMedia);

        workOrder.setFields(FieldValueHelper.INSTANCE.queryFieldMap(getDoNotNotify(), VtContract.WorkorderTable.accessor.getFieldUri(), "workorder_id", workOrder.getId()));

        return workOrder;
    }

    @Override
    public ContentValues toContentValues(WorkOrder model) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
        ContentValues contentValues = toBaseContentValues(model);

        contentValues.put("actual_start_time", model.getActualStartTime().getMillis());
        contentValues.put("actual_stop_time", model.getActualStopTime().getMillis());
        contentValues.put("comment", model.getComment());
        contentValues.put("complete_time", model.getCompletedTime().getMillis());
        contentValues.put("description", model.getDescription());
        contentValues.put("jobsite_id", model.getJobSiteId());
        contentValues.put("requested_start_time", model.getRequestedStartTime().getMillis());

        if (model.getSignatureFilename() == null) {
            contentValues.putNull("signature_filename");
        } else {
            contentValues.put("signature_filename", model.getSignatureFilename());
        }

        org.joda.time.base.BaseDuration totalTimeWorked = model.getTotalTimeWorked();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(totalTimeWorked, "model.totalTimeWorked");
        contentValues.put("total_time_worked", totalTimeWorked.getMillis());

        if (model.getUserServerId() == null) {
            contentValues.putNull("user_id");
        } else {
            contentValues.put("user_id", model.getUserServerId());
        }

        contentValues.put("view_timestamp", model.getViewTimeStamp().getMillis());
        return contentValues;
    }

    @Override
    public void addUpdateOperation(List<ContentProviderOperation> list, WorkOrder model, boolean add, boolean remove) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(list, "operations");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");

        super.addUpdateOperation(list, model, add, remove);

        // Read right after the base call, so it points at the last operation that call appended.
        int index = list.size() - 1;

        ContentResolver contentResolver = getDoNotNotify();
        Uri uri = VtContract.WorkorderTable.accessor.getFieldUri();

        // Fields are replaced through FieldValueHelper without the index; only the media helper
        // receives it.
        FieldValueHelper.INSTANCE.replaceFields(list, contentResolver, uri, "workorder_id", model);
        workOrderMediaDbHelper.collectSaveOperations(list, model.getMedia(), model.getId(), index);
    }

    @Override
    public void addInsertOperation(List<ContentProviderOperation> list, WorkOrder model) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(list, "operations");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");

        super.addInsertOperation(list, model);

        // Index of the work order insert, used as back reference for its fields and media.
        int index = list.size() - 1;

        ContentResolver contentResolver = getDoNotNotify();
        Uri uri = VtContract.WorkorderTable.accessor.getFieldUri();

        // When the model has no local id yet (0), collectSaveOperations fills each media's
        // model_reference_id from the result at this index.
        FieldValueHelper.INSTANCE.insertFields(list, contentResolver, uri, "workorder_id", model, index);
        workOrderMediaDbHelper.collectSaveOperations(list, model.getMedia(), model.getId(), index);
    }

    @Override
    public int deleteById(long id) {
        // Same order as deleteByServerId: read the path, remove the file, then delete the row.
        String signatureFilename = getSignatureFilenameById(id);
        deleteFile(signatureFilename);
        return super.deleteById(id);
    }

    /**
     * Returns true only when the file existed and was deleted; both callers ignore the result.
     */
    private boolean deleteFile(String signatureFilename) {
        if (signatureFilename != null) {
            File file = new File(signatureFilename);

            if (file.exists()) {
                return file.delete();
            }
        }

        return false;
    }

    /**
     * idSelection is joined into the SQL selection, so it must be a column name; the calls here
     * pass "_id" or "server_id". Returns null when no row matches or the column is null, and
     * closes the cursor either way.
     */
    public final String getSignatureFilename(long id, String idSelection) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(idSelection, "idSelection");
        ContentResolver contentResolver = getDoNotNotify();
        Uri uri = VtContract.WorkorderTable.accessor.getUri();
        String selection = idSelection + "=?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(id);

        Cursor cursor = contentResolver.query(uri, new String[]{"signature_filename"}, selection, selectionArgs, null);
        String signatureFilename = null;

        if (cursor.moveToFirst()) {
            signatureFilename = cursor.getString(0);
        }

        cursor.close();

        return signatureFilename;
    }
}
