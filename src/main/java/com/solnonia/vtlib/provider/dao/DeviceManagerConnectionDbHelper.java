/*
 * Keeps a log of device manager connection states. Each row runs from begin_timestamp to
 * end_timestamp, and a row with no end_timestamp is still open. recordConnectionStatus closes the
 * open row it finds and inserts a new open row with the given status, both in one applyBatch call,
 * then takes the new row's id from the batch result. endOpenConnections closes every open row at
 * once, and findOpenByAssetId looks up the open row of one asset. fromCursor and toContentValues
 * convert between rows and DeviceManagerConnectionStatus, storing the status enum by its name.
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
import android.util.Log;

import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.DeviceManagerConnectionStatus;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Data access helper for DeviceManagerConnectionStatus records
 */

public final class DeviceManagerConnectionDbHelper extends BaseDao<DeviceManagerConnectionStatus> {

    /**
     * Log tag, set to the class's simple name in the constructor.
     */
    private final String tag;

    /**
     * Get the connection entry that has no end timestamp yet
     *
     * @return DeviceManagerConnectionStatus (or null if none found)
     */
    private final DeviceManagerConnectionStatus getOpenConnection() {
        // endOpenConnections updates every row with a null end_timestamp. This method instead
        // reads the result through readSingle into one model, and recordConnectionStatus closes
        // only that model.
        return this.readSingle(this.getDoNotNotify().query(VtContract.DeviceManagerConnectionStatusTable.accessor.getUri(), null, "end_timestamp IS NULL", null, null));
    }

    /**
     * Set an end time on any remaining "open" connections
     *
     * @return The number of rows updated
     */

    public final int endOpenConnections() {
        ContentValues cv = new ContentValues();
        // The time is taken once, so every row closed by one call gets the same end time.
        DateTime now = DateTime.now();
        cv.put("end_timestamp", Long.valueOf(now.getMillis()));
        // Returns the row count from the provider, which is 0 when no connection was open.
        return this.getDoNotNotify().update(VtContract.DeviceManagerConnectionStatusTable.accessor.getUri(), cv, "end_timestamp is null", null);
    }

    public final DeviceManagerConnectionStatus findOpenByAssetId(long assetId) {
        // Restricts the match to the given asset and to rows that are still open.
        return this.readSingle(this.getDoNotNotify().query(VtContract.DeviceManagerConnectionStatusTable.accessor.getUri(), null, "asset_id ==?" + "AND end_timestamp IS NULL", new String[]{String.valueOf(assetId)}, null));
    }

    public final Uri recordConnectionStatus(ConnectionStatus connectionStatus, long userServerId, Long assetId) {
        DeviceManagerConnectionStatus openConnection = this.getOpenConnection();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // One timestamp serves as both the old row's end and the new row's begin, so consecutive
        // connection periods meet with no gap or overlap.
        DateTime now = DateTime.now();
        if (openConnection != null) {
            openConnection.setEndTimestamp(now);
            // The update is queued before the insert, so the insert is always the last operation
            // in ops.
            this.addUpdateOperation(ops, openConnection);
        }

        DeviceManagerConnectionStatus newConnection = new DeviceManagerConnectionStatus();
        newConnection.setConnectionStatus(connectionStatus);
        newConnection.setBeginTimestamp(now);
        newConnection.setUserServerId(userServerId);
        newConnection.setAssetId(assetId);
        this.addInsertOperation(ops, newConnection);

        try {
            ContentProviderResult[] results = this.getDoNotNotify().applyBatch(VtContract.INSTANCE.getAuthority(), ops);
            // This relies on that order: the last result belongs to the insert, and the last path
            // segment of its Uri is the new row id, so ".../17" gives 17.
            Uri uri = results[results.length - 1].uri;
            newConnection.setId(Long.parseLong(uri.getLastPathSegment()));
            return uri;
        } catch (RemoteException e) {
            Log.e(this.tag, "Error inserting record", e);
            return null;
        } catch (OperationApplicationException e) {
            Log.e(this.tag, "Error inserting record", e);
            return null;
        }
    }

    @Override
    public DeviceManagerConnectionStatus fromCursor(Cursor cursor) {
        Cursor c = cursor;
        DeviceManagerConnectionStatus obj = new DeviceManagerConnectionStatus();
        this.fillModel(cursor, obj);
        obj.setBeginTimestamp(this.getNullableDateTime(c, "begin_timestamp"));
        obj.setEndTimestamp(this.getNullableDateTime(c, "end_timestamp"));
        // asset_id is read as a nullable Long, since a connection may have no asset.
        obj.setAssetId(getLong2(c, "asset_id"));

        String column = "connection_status";
        ConnectionStatus connectionStatus;
        // A NULL column, or a name that EnumParser cannot match (its default here is null), leaves
        // connectionStatus null.
        if (!c.isNull(c.getColumnIndex(column))) {
            Class<ConnectionStatus> enumClass = ConnectionStatus.class;
            int index = c.getColumnIndex(column);
            connectionStatus = EnumParser.valueOfOrDefault(enumClass, c.getString(index), null);
        } else {
            connectionStatus = null;
        }

        // Both of those cases fall back to DISCONNECTED, so a model loaded here never carries a
        // null status.
        if (connectionStatus == null) {
            connectionStatus = ConnectionStatus.DISCONNECTED;
        }

        obj.setConnectionStatus(connectionStatus);
        obj.setUserServerId(c.getLong(c.getColumnIndex("user_id")));
        return obj;
    }

    @Override
    public ContentValues toContentValues(DeviceManagerConnectionStatus model) {
        // Set the parent class values
        ContentValues cv = getBaseContentValues(model);
        this.putValue(cv, "begin_timestamp", model.getBeginTimestamp());
        this.putValue(cv, "end_timestamp", model.getEndTimestamp());
        this.putValue(cv, "asset_id", model.getAssetId());
        DateTime beginTimestamp = model.getBeginTimestamp();
        // begin_timestamp is put again as epoch millis, or null. ContentValues keeps one value per
        // key, so this replaces whatever putValue stored above.
        cv.put("begin_timestamp", beginTimestamp != null ? Long.valueOf(beginTimestamp.getMillis()) : null);
        ConnectionStatus connectionStatus = model.getConnectionStatus();
        // Stored by enum name, the same form fromCursor parses back with EnumParser.
        cv.put("connection_status", connectionStatus != null ? connectionStatus.name() : null);
        cv.put("user_id", Long.valueOf(model.getUserServerId()));
        return cv;
    }
    public DeviceManagerConnectionDbHelper(Context context) {
        super(context, VtContract.DeviceManagerConnectionStatusTable.accessor.getUri(), VtContract.DeviceManagerConnectionStatusTable.accessor.getColumns());
        this.tag = DeviceManagerConnectionDbHelper.class.getSimpleName();
    }
}
