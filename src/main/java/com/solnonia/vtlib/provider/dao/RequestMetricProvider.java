/*
 * Keeps the time of the last request per user, sync object type and HTTP method. replaceMetric
 * deletes any existing rows for that triple and inserts a new one, and findLatest reads back the
 * newest row for a triple. Enums are stored by name and parsed back in fromCursor, which throws
 * when either stored name is missing or not recognised.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.vtlib.model.impl.RequestMetric;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.util.EnumParser;

import app.api.HttpMethod;
import app.request.SyncObjectType;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

public final class RequestMetricProvider extends BaseDao<RequestMetric> {
    /**
     * Used as the prefix of the exception message thrown by fromCursor.
     */
    private final String TAG = RequestMetricProvider.class.getSimpleName();

    public RequestMetricProvider(@NotNull Context context) {
        super(context, VtContract.RequestMetricTable.getUri(), VtContract.RequestMetricTable.getColumns());
    }

    @NotNull
    @Override
    public ContentValues toContentValues(@NotNull RequestMetric requestMetric) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("timestamp", Long.valueOf(requestMetric.getTimestamp().getMillis()));
        // Enums are written with name(), which is the form fromCursor parses back with EnumParser.
        contentValues.put("object_type", requestMetric.getObjectType().name());
        contentValues.put("user_id", Long.valueOf(requestMetric.getUserServerId()));
        contentValues.put("request_method", requestMetric.getMethod().name());
        return contentValues;
    }

    public final RequestMetric findLatest(long userId, @NotNull final SyncObjectType objectType, @NotNull final HttpMethod method) {
        final String[] args = new String[]{String.valueOf(userId), objectType.name(), method.name()};
        final Cursor query = getContentResolver().query(VtContract.RequestMetricTable.getUri(),
                null, "user_id = ? and object_type = ? and request_method = ?", args, "timestamp DESC LIMIT 1");

        return readSingle(query);
    }

    @NotNull
    public final RequestMetric replaceMetric(long userId, @NotNull SyncObjectType syncObjectType, @NotNull HttpMethod httpMethod, @NotNull DateTime dateTime) {
        RequestMetric iRequestMetric = new RequestMetric(syncObjectType, dateTime, userId, httpMethod);
        String[] strArr = new String[]{String.valueOf(userId), syncObjectType.name(), httpMethod.name()};
        // Delete and insert are two separate calls rather than one batch, so a failed insert
        // leaves no row for this triple.
        getContentResolver().delete(VtContract.RequestMetricTable.getUri(), "user_id = ? and object_type = ? and request_method = ?", strArr);
        Uri insert = getContentResolver().insert(VtContract.RequestMetricTable.getUri(), toContentValues(iRequestMetric));
        // The new row id is the last path segment of the returned uri
        long id = 0;
        // A returned uri whose last segment is 42 gives id 42; a null uri or a non-numeric segment
        // leaves the id at 0.
        if (!(insert == null || insert.getLastPathSegment() == null)) {
            String lastPathSegment = insert.getLastPathSegment();
            if (lastPathSegment != null) {
                Long c = StringsKt.toLongOrNull(lastPathSegment);
                if (c != null) {
                    id = c.longValue();
                }
            }
        }
        iRequestMetric.setId(id);
        return iRequestMetric;
    }

    @NotNull
    @Override
    public RequestMetric fromCursor(@NotNull Cursor cursor) {
        String column = "object_type";
        int columnIndex = cursor.getColumnIndex(column);
        boolean isNull = cursor.isNull(columnIndex);
        String string = cursor.getString(columnIndex);
        // A null column or an unknown name yields null, which leads to the exception below rather
        // than a half-built metric.
        SyncObjectType syncObjectType = !isNull ? EnumParser.valueOfOrDefault(SyncObjectType.class, string, null) : null;
        if (syncObjectType == null) {
            throw new RuntimeException(this.TAG + " cursorToModel");
        }
        DateTime dateTime = getDateTime(cursor, "timestamp");
        long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
        columnIndex = cursor.getColumnIndex("request_method");
        isNull = cursor.isNull(columnIndex);
        string = cursor.getString(columnIndex);
        HttpMethod httpMethod = !isNull ? EnumParser.valueOfOrDefault(HttpMethod.class, string, null) : null;
        if (httpMethod == null) {
            throw new RuntimeException(this.TAG + " cursorToModel");
        }
        RequestMetric iRequestMetric = new RequestMetric(syncObjectType, dateTime, userId, httpMethod);
        // The id is set after construction because the RequestMetric constructor takes no id.
        iRequestMetric.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        return iRequestMetric;
    }
}
