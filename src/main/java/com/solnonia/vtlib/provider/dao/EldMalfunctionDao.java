/*
 * Maps EldMalfunction rows to and from the provider table and answers the queries the app makes
 * about them. fromCursor and toContentValues convert between cursor rows and models, filling
 * defaults for missing columns. The query methods build an "and"-joined selection with ?
 * placeholders, run it through the resolver from getDoNotNotify, and hand the cursor to readSingle
 * or readList. Most lookups skip rows whose rest_state is DELETING, and the open-event checks also
 * require a null end_timestamp. insertEvent closes an open VbusConnected event while inserting a
 * new one, closeOpenVbusEvents closes every open VbusConnected event, and the observe methods wrap
 * the existence checks in Observables that run on the io scheduler.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.VtContract.EldMalfunctionTable;
import com.solnonia.vtlib.provider.VtContract.TableColumns;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import app.crash.ErrorLogger;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EldMalfunctionDao extends BaseDao<EldMalfunction> {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = EldMalfunctionDao.class.getSimpleName();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Binds the inherited read and write helpers to the EldMalfunction table URI and its column
     * list.
     */
    public EldMalfunctionDao(@NotNull Context context) {
        super(context, EldMalfunctionTable.getUri(), EldMalfunctionTable.getColumns());
    }

    /**
     * Rebuilds a model from the current cursor row. Nullable columns fall back to defaults:
     * server_id to 0, version_num to 1 and description to an empty string.
     */
    @Override
    @NotNull
    public EldMalfunction fromCursor(@NotNull Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        EldMalfunction.Builder builder = new EldMalfunction.Builder();
        builder.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        Long server_id = getNullableLong(cursor, "server_id");
        builder.setServerId(server_id != null ? server_id.longValue() : 0);
        builder.setLastChangedDate(getDateTime(cursor, "last_mod_date"));
        int columnIndex = cursor.getColumnIndex("rest_state");
        // A NULL rest_state column, or a stored name for which EnumParser returns null, ends as
        // RestState.NONE on the next line.
        RestState restState = !cursor.isNull(columnIndex) ? EnumParser.valueOfOrDefault(RestState.class, cursor.getString(columnIndex), null) : null;
        builder.setRestState(restState != null ? restState : RestState.NONE);
        Long version_num = getNullableLong(cursor, "version_num");
        builder.setVersionNum(version_num != null ? version_num.longValue() : 1L);
        builder.setVehicleAssetId(cursor.getLong(cursor.getColumnIndex("asset_id")));
        builder.setBeginTimestamp(getDateTime(cursor, "begin_timestamp"));
        String description = getNullableString(cursor, "description");
        builder.setDescription(description != null ? description : "");
        builder.setDriverHistoryUuid(getUuid(cursor, "driver_history_uuid"));
        // end_timestamp stays null for an event that is still open, and the open-event queries
        // below test exactly that with IS NULL.
        builder.setEndTimestamp(getNullableDateTime(cursor, "end_timestamp"));
        int columnIndex2 = cursor.getColumnIndex("event_type");
        // event_type uses the same fallback pattern as rest_state, defaulting to
        // EventType.OffDuty.
        EventType eventType = !cursor.isNull(columnIndex2) ? EnumParser.valueOfOrDefault(EventType.class, cursor.getString(columnIndex2), null) : null;
        if (eventType == null) {
            eventType = EventType.OffDuty;
        }
        builder.setEventType(eventType);
        builder.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));
        return builder.build();
    }

    /**
     * Answers whether the asset has at least one open, non-deleting event of any Mal* type. The
     * type list is spelled into the SQL as quoted literals built from each EventType's string
     * form, while the asset id and DELETING go through placeholders. LIMIT 1 is appended to the
     * sort order so at most one row comes back, and a non-null readSingle result counts as a
     * match.
     */
    public final boolean hasActiveMalfunction(long vehicleAssetId) {
        String[] clauses = new String[]{"event_type in ('" + EventType.MalPower + "','" + EventType.MalSync + "','" + EventType.MalTime + "','" + EventType.MalPos + "','" + EventType.MalRecord + "','" + EventType.MalTransfer + "','" + EventType.MalOther + "')", "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"};
        String selection = TextUtils.join(" and ", clauses);
        // The order matches the placeholders, asset_id first and then rest_state. For asset 42 the
        // arguments are "42" and "DELETING".
        String[] selectionArgs = new String[]{String.valueOf(vehicleAssetId), RestState.DELETING.name()};
        Uri uri2 = EldMalfunctionTable.getUri();
        String defaultSortOrder = TableColumns.defaultSortOrder.getSortOrder();

        String limit = " LIMIT 1";

        Cursor cursor = getDoNotNotify().query(uri2, null, selection, selectionArgs, defaultSortOrder + limit);
        return readSingle(cursor) != null;
    }

    /**
     * Same shape as hasActiveMalfunction over the Diag* types, with one more clause: a row must
     * belong to driverUserId unless its type is DiagUnidentified, which matches for any user on
     * the asset. The parentheses keep that OR from escaping the surrounding "and" chain.
     */
    public final boolean hasDiagnosticEvent(long driverUserId, long vehicleAssetId) {
        String[] clauses = new String[]{"event_type in ('" + EventType.DiagPower + "','" + EventType.DiagSync + "','" + EventType.DiagMissing + "','" + EventType.DiagTransfer + "','" + EventType.DiagUnidentified + "','" + EventType.DiagOther + "')", "(user_id==? OR event_type=='" + EventType.DiagUnidentified + "')", "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"};
        String selection = TextUtils.join(" and ", clauses);
        // Bound in clause order: user_id, asset_id, rest_state. With driver 7 and asset 42 the
        // arguments are "7", "42" and "DELETING". An open DiagUnidentified row for asset 42 owned
        // by user 9 still matches.
        String[] selectionArgs = new String[]{String.valueOf(driverUserId), String.valueOf(vehicleAssetId), RestState.DELETING.name()};
        Uri uri = EldMalfunctionTable.getUri();
        String defaultSortOrder = TableColumns.defaultSortOrder.getSortOrder();

        String limit = " LIMIT 1";

        Cursor cursor = getDoNotNotify().query(uri, null, selection, selectionArgs, defaultSortOrder + limit);
        return readSingle(cursor) != null;
    }

    /**
     * Starts from toBaseContentValues and adds this table's columns. begin_timestamp is written as
     * epoch milliseconds, which is why findEvent and findEventsInRange bind getMillis() strings to
     * compare against it. Nullable fields go through putValue rather than ContentValues.put.
     */
    @Override
    @NotNull
    public ContentValues toContentValues(@NotNull EldMalfunction eldMalfunction) {
        Intrinsics.checkParameterIsNotNull(eldMalfunction, "eldMalfunction");
        ContentValues values = toBaseContentValues(eldMalfunction);
        values.put("asset_id", Long.valueOf(eldMalfunction.getVehicleAssetId()));
        values.put("begin_timestamp", Long.valueOf(eldMalfunction.getBeginTimestamp().getMillis()));
        putValue(values, "description", eldMalfunction.getDescription());
        putValue(values, "driver_history_uuid", eldMalfunction.getDriverHistoryUuid());
        putValue(values, "end_timestamp", eldMalfunction.getEndTimestamp());
        putValue(values, "event_type", eldMalfunction.getEventType());
        values.put("user_id", Long.valueOf(eldMalfunction.getUserServerId()));
        return values;
    }

    /**
     * Existence check for one open, non-deleting event of eventType on the asset. The
     * begin_timestamp DESC order does not change the yes/no answer.
     */
    public final boolean hasEventOfType(long vehicleAssetId, @NotNull EventType eventType) {
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        String[] clauses = new String[]{"event_type==?", "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"};
        String selection = TextUtils.join(" and ", clauses);
        String[] selectionArgs = new String[]{eventType.name(), String.valueOf(vehicleAssetId), RestState.DELETING.name()};
        EldMalfunction entity = readSingle(getDoNotNotify().query(EldMalfunctionTable.getUri(), null, selection, selectionArgs, "begin_timestamp DESC Limit 1"));
        return entity != null;
    }

    /**
     * Looks up the non-deleting event of eventType on the asset whose begin_timestamp equals
     * timestamp to the millisecond. Unlike the has* checks, it does not require end_timestamp to
     * be null, so closed events are found too. Returns null when nothing matches.
     */
    @Nullable
    public final EldMalfunction findEvent(long vehicleAssetId, @NotNull EventType eventType, @NotNull DateTime timestamp) {
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
        String[] clauses = new String[]{"asset_id==?", "begin_timestamp==?", "event_type==?", "rest_state!=?"};
        String selection = TextUtils.join(" and ", clauses);
        String[] selectionArgs = new String[]{String.valueOf(vehicleAssetId), String.valueOf(timestamp.getMillis()), eventType.name(), RestState.DELETING.name()};
        return readSingle(getDoNotNotify().query(EldMalfunctionTable.getUri(), null, selection, selectionArgs, TableColumns.defaultSortOrder.getSortOrder() + " LIMIT 1"));
    }

    /**
     * Lists non-deleting events of eventType on the asset that began at or after beginTimestamp
     * and either ended strictly before endTimestamp or are still open, newest begin first. For a
     * range of 1000 to 5000 ms: an event from 2000 to 4000 matches, 2000 to 6000 does not, 2000
     * with no end matches, and one beginning at 500 does not. An open event beginning at 7000 also
     * matches, since begin has no upper bound.
     */
    @NotNull
    public final List<EldMalfunction> findEventsInRange(@NotNull EventType eventType, @NotNull DateTime beginTimestamp, @NotNull DateTime endTimestamp, long vehicleAssetId) {
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Intrinsics.checkParameterIsNotNull(beginTimestamp, "beginTimestamp");
        Intrinsics.checkParameterIsNotNull(endTimestamp, "endTimestamp");
        String[] clauses = new String[]{"asset_id==?", "event_type==?", "begin_timestamp>=?", "(end_timestamp<? OR end_timestamp IS NULL)", "rest_state!=?"};
        String selection = TextUtils.join(" and ", clauses);
        String[] selectionArgs = new String[]{String.valueOf(vehicleAssetId), eventType.name(), String.valueOf(beginTimestamp.getMillis()), String.valueOf(endTimestamp.getMillis()), RestState.DELETING.name()};
        return readList(getDoNotNotify().query(EldMalfunctionTable.getUri(), null, selection, selectionArgs, "begin_timestamp DESC"));
    }

    /**
     * Closes the open VBUS connected event, if any, and inserts the new event in one batch.
     */
    @Nullable
    public final Uri insertEvent(@NotNull EldMalfunction newEvent, @NotNull DateTime timestamp, long userId, @Nullable Long vehicleAssetId) {
        Intrinsics.checkParameterIsNotNull(newEvent, "newEvent");
        Intrinsics.checkParameterIsNotNull(timestamp, "timestamp");
        // A null vehicleAssetId throws a NullPointerException here, before any query or write.
        if (vehicleAssetId == null) {
            Intrinsics.throwNpe();
        }

        // findLatestEvent picks the newest VbusConnected row by begin_timestamp whether or not it
        // has ended. The check below therefore closes it only when that newest row is still open.
        EldMalfunction activeVbusEvent = findLatestEvent(vehicleAssetId.longValue(), EventType.VbusConnected);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (activeVbusEvent != null && activeVbusEvent.getEndTimestamp() == null) {
            EldMalfunction.Builder endBuilder = new EldMalfunction.Builder(activeVbusEvent);
            // The open event is closed at the new event's begin timestamp, so the two intervals
            // meet without a gap.
            endBuilder.withEndTimestamp(timestamp);
            addUpdateOperation(operations, endBuilder.build());
        }

        // The builder starts from newEvent and overrides asset, begin time and user before the
        // insert is queued.
        EldMalfunction.Builder builder = new EldMalfunction.Builder(newEvent);
        builder.withVehicleAssetId(vehicleAssetId.longValue());
        builder.withBeginTimestamp(timestamp);
        builder.withUserServerId(userId);
        // The insert is queued last, which lets the code below take the final
        // ContentProviderResult as the insert's result.
        addInsertOperation(operations, builder.build());
        ErrorLogger.INSTANCE.logMessage(TAG, "VBUS Connected");

        try {
            // applyBatch runs the optional update and the insert together through the provider
            // authority.
            ContentProviderResult[] result = getDoNotNotify().applyBatch(VtContract.INSTANCE.getAuthority(), operations);
            Uri uri = result[result.length - 1].uri;
            Intrinsics.checkExpressionValueIsNotNull(uri, "uri");
            // The new row id is the last path segment of the result URI. A URI ending in /57
            // yields 57, which is then set on newEvent.
            long newId = Long.parseLong(uri.getLastPathSegment());
            newEvent.setId(newId);
            return uri;
        } catch (RemoteException e) {
            Log.e(TAG, "Error inserting record", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "Error inserting record", e);
        }

        // Reached only when the batch throws RemoteException or OperationApplicationException, in
        // which case newEvent's id is not set.
        return null;
    }

    /**
     * Builds the IN list from each type's name(), so at least one type must be passed, because
     * eventTypes[0] is read before the loop. For MalPower and MalSync the clause becomes
     * event_type in ('MalPower','MalSync'). Results are open, non-deleting events on the asset in
     * the default sort order.
     */
    @NotNull
    public final List<EldMalfunction> findEventsOfTypes(long vehicleAssetId, @NotNull EventType... eventTypes) {
        Intrinsics.checkParameterIsNotNull(eventTypes, "eventTypes");
        String eventTypeClause = "event_type in ('" + eventTypes[0].name() + '\'';
        int i = 1;

        for (int length = eventTypes.length; i < length; ++i) {
            eventTypeClause = eventTypeClause + ",'" + eventTypes[i].name() + '\'';
        }

        String[] clauses = new String[]{eventTypeClause + ')', "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"};
        String selection = TextUtils.join(" and ", clauses);
        String[] selectionArgs = new String[]{String.valueOf(vehicleAssetId), RestState.DELETING.name()};
        return readList(getDoNotNotify().query(EldMalfunctionTable.getUri(), null, selection, selectionArgs, TableColumns.defaultSortOrder.getSortOrder()));
    }

    /**
     * Returns the newest non-deleting event of eventType on the asset by begin_timestamp, open or
     * closed, or null when none exists.
     */
    @Nullable
    public final EldMalfunction findLatestEvent(long vehicleAssetId, @NotNull EventType eventType) {
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        String[] clauses = new String[]{"event_type==?", "asset_id==?", "rest_state!=?"};
        String selection = TextUtils.join(" and ", clauses);
        String[] selectionArgs = new String[]{eventType.name(), String.valueOf(vehicleAssetId), RestState.DELETING.name()};
        return readSingle(getDoNotNotify().query(EldMalfunctionTable.getUri(), null, selection, selectionArgs, "begin_timestamp DESC LIMIT 1"));
    }

    /**
     * Stamps the current time as end_timestamp on every open VbusConnected row, across all assets
     * and with no rest_state filter. It returns the count the provider reports as updated. No
     * selection arguments are passed because the clauses hold no placeholders.
     */
    public final int closeOpenVbusEvents() {
        ContentValues values = new ContentValues();
        DateTime now = DateTime.now();
        Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
        values.put("end_timestamp", Long.valueOf(now.getMillis()));
        Uri uri = EldMalfunctionTable.getUri();
        String[] clauses = new String[]{"event_type in ('" + EventType.VbusConnected + "','" + EventType.VbusConnected + "')", "end_timestamp IS NULL"};
        String selection = TextUtils.join(" and ", clauses);
        ErrorLogger.INSTANCE.logMessage(TAG, "VBUS Disconnected");
        return getDoNotNotify().update(uri, values, selection, (String[]) null);
    }

    /**
     * Deferred form of hasActiveMalfunction, whose clauses must be kept in step with this copy by
     * hand. fromCallable runs the query only when subscribed, once per subscription, on the io
     * scheduler, and emits a single Boolean.
     */
    @NotNull
    public final Observable<Boolean> observeHasActiveMalfunction(long vehicleAssetId) {
        String[] clauses = new String[]{"event_type in ('" + EventType.MalPower + "','" + EventType.MalSync + "','" + EventType.MalTime + "','" + EventType.MalPos + "','" + EventType.MalRecord + "','" + EventType.MalTransfer + "','" + EventType.MalOther + "')", "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"};
        String[] selectionArgs = new String[]{String.valueOf(vehicleAssetId), RestState.DELETING.name()};

        Observable observable = Observable.fromCallable(new MalExistsCallable(this, clauses, selectionArgs)).subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable …scribeOn(Schedulers.io())");
        return observable;
    }

    /**
     * Deferred form of hasDiagnosticEvent. Its clauses and three arguments mirror that method, and
     * the query runs on the io scheduler each time the Observable is subscribed.
     */
    @NotNull
    public final Observable<Boolean> observeHasDiagnosticEvent(long driverUserId, long vehicleAssetId) {
        String[] clauses = new String[]{"event_type in ('" + EventType.DiagPower + "','" + EventType.DiagSync + "','" + EventType.DiagMissing + "','" + EventType.DiagTransfer + "','" + EventType.DiagUnidentified + "','" + EventType.DiagOther + "')", "(user_id==? OR event_type=='" + EventType.DiagUnidentified + "')", "asset_id==?", "rest_state!=?", "end_timestamp IS NULL"};
        String[] selectionArgs = new String[]{String.valueOf(driverUserId), String.valueOf(vehicleAssetId), RestState.DELETING.name()};

        Observable observable = Observable.fromCallable(new DiagExistsCallable(this, clauses, selectionArgs)).subscribeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable.fromCallable …scribeOn(Schedulers.io())");
        return observable;
    }
}
