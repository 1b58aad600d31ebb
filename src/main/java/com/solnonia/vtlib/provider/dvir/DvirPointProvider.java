/*
 * Maps DVIR point rows to DvirPoint models and back, and builds the batch operations that save
 * points together with their media. Each point read also loads its media through the media helper.
 * Each insert or update path appends the point's own operation first and then the media save
 * operations, which refer back to the last queued operation for the point's id. Whole-area updates
 * reset or pass every point of an area at once. Lookups find points by area, by server id or area
 * and name, or the latest earlier answer for the same point on the same equipment.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.form.model.DvirPointType;
import com.solnonia.vtlib.form.view.TriStateValue;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.model.impl.DvirPointSeverity;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.BaseDao;
import com.solnonia.vtlib.util.EnumParser;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

/**
 * Database communication class for all things DvirPoint related.
 */
public final class DvirPointProvider extends BaseDao<DvirPoint> {

    /**
     * Reads and saves each point's media; fromCursor and every add*Operation method here go
     * through it.
     */
    private final DvirPointMediaDbHelper dvirPointMediaDbHelper;

    public DvirPointProvider(Context context, DvirPointMediaDbHelper dvirPointMediaDbHelper) {
        super(context, VtContract.DvirPointTable.accessor.getUri(), VtContract.DvirPointTable.accessor.getColumns());
        this.dvirPointMediaDbHelper = dvirPointMediaDbHelper;
    }

    /**
     * Ordered by order_index ascending; DvirAreaProvider still re-sorts the result by index when
     * there is more than one point.
     */
    public final List<DvirPoint> findByAreaId(long dvirAreaId) {
        Cursor cursor = getDoNotNotify().query(VtContract.DvirPointTable.accessor.getUri(), null, VtContract.DvirPointTable.accessor.getAreaIdColumn() + " = ?", new String[]{String.valueOf(dvirAreaId)}, "order_index ASC");
        return readListAndClose(cursor);
    }

    @Override
    public ContentValues toContentValues(DvirPoint dvirPoint) {
        // Starts from the columns shared by all models and then adds the point-specific ones.
        ContentValues values = getBaseContentValues(dvirPoint);
        values.put(VtContract.DvirPointTable.accessor.getAreaIdColumn(), dvirPoint.getDvirAreaId());
        values.put("comment", dvirPoint.getComment());
        // fromCursor reads type and severity back with Enum valueOf and timestamp as epoch
        // milliseconds, so the stored forms must match those reads.
        putValue(values, "type", dvirPoint.getType());
        values.put("name", dvirPoint.getName());
        values.put("order_index", dvirPoint.getIndex());
        values.put("repair_comment", dvirPoint.getRepairComment());
        values.put("repair_order_number", dvirPoint.getRepairOrderNumber());
        putValue(values, "repaired", dvirPoint.getRepairedStatus());
        TriStateValue value = dvirPoint.getValue();
        // A null TriStateValue is stored as SQL NULL, which fromCursor reads back as null.
        values.put("value", value != null ? value.getValue() : null);
        putValue(values, "severity", dvirPoint.getSeverity());
        putValue(values, "timestamp", dvirPoint.getTimestamp());
        return values;
    }

    @Override
    public DvirPoint fromCursor(Cursor cursor) {
        DvirPoint model = new DvirPoint();
        fillModel(cursor, model);
        model.setDvirAreaId(cursor.getLong(cursor.getColumnIndex(VtContract.DvirPointTable.accessor.getAreaIdColumn())));
        model.setComment(cursor.getString(cursor.getColumnIndex("comment")));
        // A NULL type leaves the model's type unset; a non-null name that is not a DvirPointType
        // constant makes valueOf throw IllegalArgumentException.
        if (!cursor.isNull(cursor.getColumnIndex("type"))) {
            String typeName = cursor.getString(cursor.getColumnIndex("type"));
            model.setType(DvirPointType.valueOf(typeName));
        }
        String str = cursor.getString(cursor.getColumnIndex("name"));
        model.setName(str);
        model.setIndex(cursor.getInt(cursor.getColumnIndex("order_index")));
        model.setRepairComment(cursor.getString(cursor.getColumnIndex("repair_comment")));
        model.setRepairOrderNumber(cursor.getString(cursor.getColumnIndex("repair_order_number")));
        // Unlike type and severity, repaired is parsed with EnumParser.valueOfOrDefault using a
        // null fallback.
        if (!cursor.isNull(cursor.getColumnIndex("repaired"))) {
            model.setRepairedStatus(EnumParser.valueOfOrDefault(
                    DvirPoint.RepairedStatus.class,
                    cursor.getString(cursor.getColumnIndex("repaired")),
                    null
            ));
        }
        // A NULL column stays null, and a string that fromValue rejects with
        // IllegalArgumentException is also read as null, so one bad stored value does not fail the
        // whole read.
        TriStateValue value = null;
        try {
            String str2 = cursor.getString(cursor.getColumnIndex("value"));
            value = (str2 != null) ? TriStateValue.Companion.fromValue(str2) : null;
        } catch (IllegalArgumentException unused) {
            value = null;
        }
        model.setValue(value);
        if (!cursor.isNull(cursor.getColumnIndex("severity"))) {
            String enumName = cursor.getString(cursor.getColumnIndex("severity"));
            model.setSeverity(DvirPointSeverity.valueOf(enumName));
        }
        // A NULL timestamp leaves the model's timestamp unset.
        if (!cursor.isNull(cursor.getColumnIndex("timestamp"))) {
            model.setTimestamp(new DateTime(cursor.getLong(cursor.getColumnIndex("timestamp"))));
        }
        // Runs one media lookup for every point that is read, including each row of a list query.
        model.setMedia(CollectionsKt.toMutableList((Collection) dvirPointMediaDbHelper.findAllByModelId(model.getId())));
        return model;
    }

    final void addMediaOperations(List<ContentProviderOperation> operations, DvirPoint model) {
        // Called right after the point's own operation is queued, pos indexes that operation; for
        // example, 4 operations already queued plus the point's insert gives pos 4.
        int pos = operations.size() - 1;
        dvirPointMediaDbHelper.collectSaveOperations(operations, model.getMedia(), model.getId(), pos);
    }

    @Override
    public void addInsertOperation(List<ContentProviderOperation> operations, DvirPoint model) {
        // The base insert must be queued before the media so that the media back reference points
        // at this insert.
        super.addInsertOperation(operations, model);
        addMediaOperations(operations, model);
    }

    /**
     * For a point whose area is inserted earlier in the same batch, the area id column is filled
     * from the result of the operation at dvirAreaInsertIndex, which replaces the id that
     * toContentValues put there; for example, an area insert at index 2 gives the point that
     * area's new row id when the batch is applied.
     */
    public final void addInsertOperations(List<ContentProviderOperation> operations, DvirPoint model, int dvirAreaInsertIndex) {
        ContentProviderOperation operation = ContentProviderOperation.newInsert(loadAuthority()).withValues(toContentValues(model)).withValueBackReference(VtContract.DvirPointTable.accessor.getAreaIdColumn(), dvirAreaInsertIndex).build();
        operations.add(operation);
        addMediaOperations(operations, model);
    }

    @Override
    public void addUpdateOperation(List<ContentProviderOperation> operations, DvirPoint model, boolean isExisting, boolean isFrontendUpdateOnly) {
        // As in the insert path, the update is queued first so that the media operations refer
        // back to it.
        super.addUpdateOperation(operations, model, isExisting, isFrontendUpdateOnly);
        addMediaOperations(operations, model);
    }

    /**
     * Sets every point of the area to NEUTRAL and clears severity in a single update; DvirPoint
     * models already in memory are not changed.
     */
    public final void resetToNeutral(DvirArea dvirArea) {
        ContentValues values = new ContentValues();
        values.put("value", TriStateValue.NEUTRAL.getValue());
        values.putNull("severity");
        getDoNotNotify().update(VtContract.DvirPointTable.accessor.getUri(), values, VtContract.DvirPointTable.accessor.getAreaIdColumn() + " = ?", new String[]{String.valueOf(dvirArea.getId())});
    }

    /**
     * Same single update as resetToNeutral, except that every point of the area is set to PASSED.
     */
    public final void markPassed(DvirArea dvirArea) {
        ContentValues values = new ContentValues();
        values.put("value", TriStateValue.PASSED.getValue());
        values.putNull("severity");
        getDoNotNotify().update(VtContract.DvirPointTable.accessor.getUri(), values, VtContract.DvirPointTable.accessor.getAreaIdColumn() + " = ?", new String[]{String.valueOf(dvirArea.getId())});
    }

    /**
     * Finds the latest earlier answer for the same point: same area name and point name, a
     * non-null value, a timestamp strictly before this point's, and a form for the same equipment
     * that is not DELETING. The point must have a timestamp. Rows come newest first, so a point at
     * 1000 with matches at 999 and 500 gets 999 first.
     */
    public final DvirPoint findPreviousPoint(DvirPoint dvirPoint, String dvirAreaName, long dvirFormEquipmentId) {
        String selection = "SELECT dvirPoint.* FROM (dvir_area dvirArea INNER JOIN dvir_form dvirForm ON dvirArea.dvir_form_id=dvirForm._id) INNER JOIN dvir_point dvirPoint ON dvirPoint." + VtContract.DvirPointTable.accessor.getAreaIdColumn() + "=dvirArea._id WHERE dvirArea.name=? AND dvirPoint.name=? AND dvirPoint.value IS NOT NULL AND dvirPoint.timestamp<? AND dvirForm.equipment_id=? AND dvirForm.rest_state!=? ORDER BY dvirPoint.timestamp DESC";
        String[] selectionArgs = new String[]{dvirAreaName, dvirPoint.getName(), String.valueOf(dvirPoint.getTimestamp().getMillis()), String.valueOf(dvirFormEquipmentId), RestState.DELETING.name()};
        Cursor cursor = getDoNotNotify().query(VtContract.DvirPointTable.accessor.getJoinsUri(), null, selection, selectionArgs, null);
        return readSingle(cursor);
    }

    /**
     * Tries the server id first when it is positive, then falls back to area id and name.
     * savePoints uses this to give a point with id 0 the id of a matching stored row.
     */
    public final DvirPoint findMatchingPoint(DvirPoint dvirPoint) {
        DvirPoint existingPoint = null;
        if (dvirPoint.getServerId() > 0) {
            existingPoint = findByServerId(dvirPoint.getServerId());
        }
        if (existingPoint == null) {
            existingPoint = findByAreaAndName(dvirPoint.getDvirAreaId(), dvirPoint.getName());
        }
        return existingPoint;
    }

    public final DvirPoint findByAreaAndName(long dvirAreaId, String dvirPointName) {
        String selection = VtContract.DvirPointTable.accessor.getAreaIdColumn() + "=? AND name=?";
        String[] selectionArgs = new String[]{String.valueOf(dvirAreaId), dvirPointName};
        Cursor cursor = getDoNotNotify().query(loadAuthority(), null, selection, selectionArgs, null);
        return readSingle(cursor);
    }
}
