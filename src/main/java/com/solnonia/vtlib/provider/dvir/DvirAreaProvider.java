package com.solnonia.vtlib.provider.dvir;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.LongSparseArray;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Class for dvir area and points data access
 */
public final class DvirAreaProvider extends BaseDao<DvirArea> {

    /**
     * Used both to read an area's points and to queue their writes.
     */
    private final DvirPointProvider dvirPointDbHelper;

    /**
     * Initializes a new instance
     *
     * @param context           the context
     * @param dvirPointDbHelper the dvir point db helper
     */
    public DvirAreaProvider(Context context, DvirPointProvider dvirPointDbHelper) {
        super(context, VtContract.DvirAreaTable.getUri(), VtContract.DvirAreaTable.getColumns());

        this.dvirPointDbHelper = dvirPointDbHelper;
    }

    /**
     * Converts given model to content values
     *
     * @param model the model
     * @return the content values
     */
    @Override
    public ContentValues toContentValues(DvirArea model) {
        ContentValues cv = getBaseContentValues((IModel) model);

        cv.put("name", model.getName());
        cv.put("dvir_form_id", model.getDvirFormId());
        cv.put("order_index", model.getIndex());
        return cv;
    }

    /**
     * Loads dvir area model from db
     *
     * @param cursor the cursor
     * @return a new DvirArea instance
     */
    @Override
    public DvirArea fromCursor(Cursor cursor) {
        DvirArea dvirArea = new DvirArea();
        fillModel(cursor, dvirArea);
        String dvirAreaName = cursor.getString(cursor.getColumnIndex("name"));
        dvirArea.setName(dvirAreaName);
        dvirArea.setDvirFormId(cursor.getLong(cursor.getColumnIndex("dvir_form_id")));
        dvirArea.setIndex(cursor.getInt(cursor.getColumnIndex("order_index")));

        // The helper's result is copied before sorting by point index, so that list is not
        // reordered; zero or one point needs no sort.
        List<DvirPoint> points = new ArrayList<>(dvirPointDbHelper.findByAreaId(dvirArea.getId()));
        if (points.size() > 1) {
            CollectionsKt.sortWith(points, new DvirPointOrderComparator());
        }

        dvirArea.getDvirPoints().addAll(points);
        return dvirArea;
    }

    /**
     * Queues the operations that bring the stored points in line with the area's current points.
     * Matched points are updated, new ones inserted, and stored points no longer present are
     * deleted. probeIndex is the batch position of the area's own operation.
     */
    void savePoints(List<ContentProviderOperation> operations, DvirArea dvirArea, int probeIndex) {
        List<DvirPoint> existingPoints = dvirPointDbHelper.findByAreaId(dvirArea.getId());

        // Every stored point starts out marked for removal; each one still present in the area is
        // taken out below.
        LongSparseArray<DvirPoint> pointsToRemove = new LongSparseArray<>(existingPoints.size());
        for (DvirPoint point : existingPoints) {
            pointsToRemove.put(point.getId(), point);
        }

        for (DvirPoint point : dvirArea.getDvirPoints()) {
            // The area id is copied first, so when the area is unsaved (id 0) the point's area id
            // is 0 too, and the back reference branch below is taken.
            point.setDvirAreaId(dvirArea.getId());

            // An unsaved point may duplicate a stored one; adopting the stored id makes it an
            // update instead of a second insert.
            if (point.getId() == 0L) {
                DvirPoint existingPoint = dvirPointDbHelper.findMatchingPoint(point);
                if (existingPoint != null) {
                    point.setId(existingPoint.getId());
                }
            }

            if (point.getId() > 0L) {
                dvirPointDbHelper.addMediaOperations(operations, point);
                pointsToRemove.remove(point.getId());
            } else {
                point.setRestState(RestState.DIRTY);
                // An area id of 0 means the area row is inserted in this same batch. Its generated
                // id is then filled in from the operation at probeIndex.
                if (point.getDvirAreaId() == 0L) {
                    dvirPointDbHelper.addInsertOperations(operations, point, probeIndex);
                } else {
                    dvirPointDbHelper.addInsertOperation(operations, point);
                }
            }
        }

        // Whatever is left here was stored but is no longer among the area's points, so a delete
        // is queued for it.
        int N = pointsToRemove.size();
        for (int i = 0; i < N; i++) {
            long pointId = pointsToRemove.keyAt(i);
            operations.add(BaseDao.Companion.newDeleteOperation(dvirPointDbHelper.loadAuthority(), pointId));
        }
    }

    /**
     * Searches all areas for the given dvir form, ordered by their index
     *
     * @param dvirForm the dvir form
     * @return the list
     */
    public final List<DvirArea> getAreasByForm(DvirForm dvirForm) {
        String selection = "dvir_form_id =?";
        String[] selectionArgs = {String.valueOf(dvirForm.getId())};
        Cursor cursor = getDoNotNotify().query(VtContract.DvirAreaTable.getUri(), null, selection, selectionArgs, "order_index ASC");
        return readListAndClose(cursor);
    }

    /**
     * Searches for an existing area by server id or by form and name
     *
     * @param dvirArea the dvir area to be loaded
     * @return the dvir area store result or null
     */
    public final DvirArea findExistingArea(DvirArea dvirArea) {
        DvirArea existingArea = null;
        // A server id of 0 or less means the area was never synced, so only the form and name
        // lookup applies.
        if (dvirArea.getServerId() > 0L) {
            existingArea = findByServerId(dvirArea.getServerId());
        }

        if (existingArea == null) {
            // Also the fallback when a positive server id has no stored match.
            existingArea = findByFormAndName(dvirArea.getDvirFormId(), dvirArea.getName());
        }
        return existingArea;
    }

    /**
     * Searches for a dvir area in the existing form
     *
     * @param dvirFormId  the dvir form id
     * @param dvirAreaName the dvir area name
     * @return the dvir area store result or null
     */
    public final DvirArea findByFormAndName(long dvirFormId, String dvirAreaName) {
        String selection = "dvir_form_id=? AND name=?";
        String[] selectionArgs = {String.valueOf(dvirFormId), dvirAreaName};

        Cursor cursor = getDoNotNotify().query(loadAuthority(), null, selection, selectionArgs, null);
        return readSingle(cursor);
    }

    /**
     * Adds the operations to the array list
     *
     * @param operations the operation array to be used for persistent operations
     */
    @Override
    public void addInsertOperation(List<ContentProviderOperation> operations, DvirArea model) {
        super.addInsertOperation(operations, model);
        // size() - 1 is the index of the area operation just queued; for example, in a batch that
        // was empty before the call it is 0.
        savePoints(operations, model, operations.size() - 1);
    }

    /**
     * Adds the operations to the array list
     *
     * @param operations the operation array to be used for persistent operations
     */
    @Override
    public void addUpdateOperation(List<ContentProviderOperation> operations, DvirArea model, boolean updateVersion, boolean markDirty) {
        super.addUpdateOperation(operations, model, updateVersion, markDirty);
        savePoints(operations, model, operations.size() - 1);
    }

    /**
     * Adds the operations to the array list
     *
     * @param operations the operation array to be used for persistent operations
     */
    public final void insertArea(List<ContentProviderOperation> operations, DvirArea dvirArea, int formProbeIndex) {
        // The back reference replaces dvir_form_id from the content values with the id produced by
        // the operation at formProbeIndex, so the form may be unsaved.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(loadAuthority()).withValues(toContentValues(dvirArea)).withValueBackReference("dvir_form_id", formProbeIndex);

        ContentProviderOperation operation = builder.build();
        operations.add(operation);

        // Each point insert takes the area's generated id from this position.
        int dvirAreaRef = operations.size() - 1;

        for (DvirPoint point : dvirArea.getDvirPoints()) {
            dvirPointDbHelper.addInsertOperations(operations, point, dvirAreaRef);
        }
    }
}
