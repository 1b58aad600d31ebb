/*
 * Maps AssetStatus rows to and from the asset status table of the content provider, and finds them
 * by asset id or by asset or server id. toContentValues and fromCursor are the paired conversions
 * BaseDao relies on. Each starts from the shared base fields, through getBaseContentValues or
 * fillModel, before handling this table's columns. Lookups query through getDoNotNotify and hand
 * the cursor to readSingle. insert2 treats a SQLite constraint failure on insert as a race with
 * another writer and updates the row instead.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.vtlib.exceptions.VtSqlException;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.provider.VtContract;

import org.joda.time.Duration;

/**
 * Data access helper for AssetStatus records
 */

public final class AssetStatusDbHelper extends BaseDao<AssetStatus> {

    public final AssetStatus findByAssetId(long assetId) {
        // Matches on asset_id only. The id is bound as a selection argument, not spliced into the
        // SQL.
        return readSingle(getDoNotNotify().query(loadAuthority(), null, "asset_id==?",
                new String[] {String.valueOf(assetId)}, null));
    }

    @Override
    public final ContentValues toContentValues(AssetStatus model) {

        // Set the parent class values
        ContentValues cv = getBaseContentValues(model);

        // Child specific content values
        putValue(cv, "asset_id", Long.valueOf(model.getVehicleAssetId()));
        // Times are stored as epoch milliseconds. Engine hours, a Duration, are stored as its
        // length in milliseconds, so 2 hours becomes 7200000.
        putValue(cv, "event_time", Long.valueOf(model.getEventTime().getMillis()));
        putValue(cv, "latitude", Double.valueOf(model.getLatitude()));
        putValue(cv, "longitude", Double.valueOf(model.getLongitude()));
        putValue(cv, "total_engine_hours", Long.valueOf(model.getTotalEngineHours().getMillis()));
        putValue(cv, "total_odometer_km", Double.valueOf(model.getTotalOdometerKm()));
        putValue(cv, "user_id", Long.valueOf(model.getUserServerId()));

        return cv;
    }

    @Override
    public final AssetStatus fromCursor(Cursor cursor) {
        Cursor c = cursor;
        AssetStatus obj = new AssetStatus();
        this.fillModel(cursor, obj);
        obj.setVehicleAssetId(c.getLong(c.getColumnIndex("asset_id")));
        obj.setEventTime(this.getDateTime(c, "event_time"));

        Double latitude = this.getDouble(c, "latitude");
        // A SQL NULL latitude or longitude is read back as 0.0, so a stored null and a real 0.0
        // coordinate load the same way.
        obj.setLatitude(latitude != null ? latitude.doubleValue() : 0.0D);
        Double longitude = this.getDouble(c, "longitude");
        obj.setLongitude(longitude != null ? longitude.doubleValue() : 0.0D);
        Duration storedEngineHours = getDuration(c, "total_engine_hours");
        // A missing engine-hours value becomes a zero Duration, which keeps getTotalEngineHours
        // non-null for toContentValues, where getMillis is called on it.
        Duration totalEngineHours = storedEngineHours != null ? storedEngineHours : new Duration(0L);
        obj.setTotalEngineHours(totalEngineHours);
        obj.setTotalOdometerKm(c.getDouble(c.getColumnIndex("total_odometer_km")));
        obj.setUserServerId(c.getLong(c.getColumnIndex("user_id")));
        return obj;
    }


    /**
     * Lookup by asset id OR server id
     */
    public final AssetStatus findByAssetAndServerId(long assetId, long serverId) {
        String[] selection = new String[2];

        selection[0] = "asset_id==?";
        selection[1] = "server_id==?";

        String[] args = new String[2];
        args[0] = String.valueOf(assetId);
        args[1] = String.valueOf(serverId);

        // Joining gives "asset_id==? OR server_id==?", so a row matching either id qualifies. The
        // args array keeps the same order as the placeholders.
        String selectionArgs = TextUtils.join(" OR ", selection);
        return readSingle(getDoNotNotify().query(loadAuthority(), null,
                selectionArgs, args, null));
    }


    @Override
    public Uri insert2(AssetStatus t) {
        try {
            return super.insert2(t);
        } catch (VtSqlException e) {
            // Only a VtSqlException caused by a SQLiteConstraintException is recovered here. Any
            // other VtSqlException is rethrown unchanged.
            if ( e.getCause() instanceof SQLiteConstraintException) {
                Log.e("AssetStatusDbHelper", "Race condition reached when inserting into the database. Attempting to update", e);
                this.update2(t);
            } else {
                throw e;
            }
        }
        // Reached only after the update fallback, so the caller gets null rather than a Uri when
        // the insert was replaced by an update.
        return null;
    }

    public AssetStatusDbHelper(Context context) {
        // Binds this DAO to the URI and column list that VtContract defines for the asset status
        // table.
        super(context, VtContract.AssetStatusTable.accessor.getUri(),
                VtContract.AssetStatusTable.accessor.getColumns());

    }
}
