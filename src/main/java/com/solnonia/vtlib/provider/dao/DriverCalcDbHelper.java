/*
 * Persists driver calculation records (reset timestamps, violations, driver history id and user
 * id) through the content provider and links local changes to sync requests. fromCursor assembles
 * a Calc through its builder, wraps it in a DriverCalc and then copies in the base fields.
 * toContentValues goes the other way and serializes violations to JSON. markDirty and markDeleting
 * set the rest state, write the record, and then ask SyncRequestManager for an incremental
 * driver-calc sync for the given session.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.request.ServerRequestType;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Calc;
import com.solnonia.vtlib.model.impl.DriverCalc;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverViolationJson;

import org.joda.time.DateTime;
import org.json.JSONException;

/**
 * Data access helper for DriverCalc records
 */

public final class DriverCalcDbHelper extends BaseDao<IDriverCalc> {

    private final String tag;
    private final SyncRequestManager syncHelper;

    public final IDriverCalc findByDriverHistoryId(long driverHistoryId) {
        Cursor cursor = this.getDoNotNotify().query(VtContract.DriverCalcTable.accessor.getUri(), null, "driver_history_id=?", new String[]{String.valueOf(driverHistoryId)}, null);
        // at most one row is expected per driver history id
        boolean singleResult = cursor != null && cursor.getCount() <= 1;
        // When Kotlin assertions are enabled, a null cursor or more than one matching row raises
        // AssertionError. Otherwise the cursor goes straight to readSingle.
        if(kotlin._Assertions.ENABLED && !singleResult)
            throw new AssertionError("Assertion failed");
        else
            return this.readSingle(cursor);
    }

    @Override
    public IDriverCalc fromCursor(Cursor cursor) {
        Cursor c = cursor;
        long driverHistoryId = c.getLong(c.getColumnIndex("driver_history_id"));
        long userServerId = c.getLong(c.getColumnIndex("user_id"));

        DateTime breakResetTimestamp = this.getNullableDateTime(c, "break_reset_timestamp");
        DateTime cycleResetTimestamp = this.getNullableDateTime(c, "cycle_reset_timestamp");
        DateTime shiftResetTimestamp = this.getNullableDateTime(c, "shift_reset_timestamp");

        Calc.Builder calcBuilder = (new Calc.Builder()).
                withDriverHistoryId(driverHistoryId).
                withBreakResetTimestamp(breakResetTimestamp).
                withCycleResetTimestamp(cycleResetTimestamp).
                withShiftResetTimestamp(shiftResetTimestamp).
                withUserServerId(userServerId);

        try {
            String violationsJson = c.getString(c.getColumnIndex("violations"));
            calcBuilder.withViolations(DriverViolationJson.INSTANCE.fromJson(violationsJson));
        } catch (JSONException e) {
            Log.e(this.tag, "DriverViolations json parse error", e);
        }

        DriverCalc obj = new DriverCalc(calcBuilder.build());
        // fillModel runs on the finished DriverCalc rather than on the builder, so the base fields
        // are set on the wrapper object.
        this.fillModel(cursor, obj);
        return obj;
    }

    public final void markDirty(IDriverCalc calc, IUserSession userSession) {
        calc.setRestState(RestState.DIRTY);
        // The dirty state is saved before the sync is requested, so the record is already stored
        // when the request is made.
        this.save(calc);
        this.syncHelper.requestDriverCalc(ServerRequestType.INCREMENTAL_SYNC, userSession);
    }

    @Override
    public ContentValues toContentValues(IDriverCalc model) {
        ContentValues cv = getBaseContentValues(model);
        // Columns are filled from the getters exactly as named: getStartTime goes to
        // break_reset_timestamp, getCalcTime to cycle_reset_timestamp, getEndTime to
        // shift_reset_timestamp.
        this.putValue(cv, "break_reset_timestamp", model.getStartTime());
        this.putValue(cv, "cycle_reset_timestamp", model.getCalcTime());
        this.putValue(cv, "shift_reset_timestamp", model.getEndTime());
        // driver_history_id comes from getDuration and user_id from getRemaining, both stored as
        // longs.
        cv.put("driver_history_id", Long.valueOf(model.getDuration()));
        cv.put("user_id", Long.valueOf(model.getRemaining()));
        try {
            String violationsJson = DriverViolationJson.INSTANCE.toJson(model.getViolations());
            cv.put("violations", violationsJson);
        } catch (JSONException e) {
            // If serialization fails, the violations key is left out of cv, so this write does not
            // set that column.
            Log.e(this.tag, "DriverViolations json serialize error", e);
        }

        return cv;
    }

    public final void markDeleting(IDriverCalc calc, IUserSession userSession) {
        calc.setRestState(RestState.DELETING);
        // Written through update2 rather than save, then followed by the same incremental sync
        // request that markDirty issues.
        this.update2(calc);
        this.syncHelper.requestDriverCalc(ServerRequestType.INCREMENTAL_SYNC, userSession);
    }

    public DriverCalcDbHelper(Context context, SyncRequestManager syncHelper) {
        super(context, VtContract.DriverCalcTable.accessor.getUri(), VtContract.DriverCalcTable.accessor.getColumns());
        this.syncHelper = syncHelper;
        this.tag = DriverCalcDbHelper.class.getSimpleName();
    }
}
