/*
 * Stores per-request network data metrics, recording a URL, user, start and end times, and raw and
 * compressed request and response lengths. fromCursor and toContentValues map rows to and from
 * RequestDataMetric, with times kept as epoch milliseconds. getMetricsBetween returns every metric
 * whose whole run falls inside a given time window.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.vtlib.model.IRequestDataMetric;
import com.solnonia.vtlib.model.impl.RequestDataMetric;
import com.solnonia.vtlib.provider.VtContract;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

public final class RequestDataMetricProvider extends BaseDao<IRequestDataMetric> {
    public RequestDataMetricProvider(@NotNull Context context) {
        super(context, VtContract.RequestDataMetricTable.getUri(), VtContract.RequestDataMetricTable.getColumns());
    }

    @NotNull
    @Override
    public IRequestDataMetric fromCursor(@NotNull Cursor cursor) {
        // The id is read directly, because toContentValues writes no base columns and fillModel is
        // not used here.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String user = cursor.getString(cursor.getColumnIndex("user"));
        long startTimestamp = cursor.getLong(cursor.getColumnIndex("start_timestamp"));
        long endTimestamp = cursor.getLong(cursor.getColumnIndex("end_timestamp"));
        long requestLength = cursor.getLong(cursor.getColumnIndex("request_length"));
        long compressedRequestLength = cursor.getLong(cursor.getColumnIndex("compressed_request_length"));
        long responseLength = cursor.getLong(cursor.getColumnIndex("response_length"));
        long compressedResponseLength = cursor.getLong(cursor.getColumnIndex("compressed_response_length"));
        // The constructor takes each compressed length before its uncompressed length, the reverse
        // of the order the columns are read above.
        RequestDataMetric requestDataMetric = new RequestDataMetric(url, user, new DateTime(startTimestamp), new DateTime(endTimestamp), compressedRequestLength, requestLength, compressedResponseLength, responseLength);
        requestDataMetric.setId(id);
        return requestDataMetric;
    }

    @NotNull
    @Override
    public ContentValues toContentValues(@NotNull IRequestDataMetric iRequestDataMetric) {
        // A fresh ContentValues without _id, so the provider assigns the row id on insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put("user", iRequestDataMetric.getUser());
        contentValues.put("url", iRequestDataMetric.getUrl());
        // Times are stored as epoch milliseconds and read back into DateTime in fromCursor.
        contentValues.put("start_timestamp", Long.valueOf(iRequestDataMetric.getStartTime().getMillis()));
        contentValues.put("end_timestamp", Long.valueOf(iRequestDataMetric.getEndTime().getMillis()));
        contentValues.put("compressed_request_length", Long.valueOf(iRequestDataMetric.getCompressedRequestLength()));
        contentValues.put("request_length", Long.valueOf(iRequestDataMetric.getRequestLength()));
        contentValues.put("compressed_response_length", Long.valueOf(iRequestDataMetric.getCompressedResponseLength()));
        contentValues.put("response_length", Long.valueOf(iRequestDataMetric.getResponseLength()));
        return contentValues;
    }

    @NotNull
    public final List<IRequestDataMetric> getMetricsBetween(@NotNull DateTime dateTime, @NotNull DateTime dateTime2) {
        ContentResolver b = getContentResolver();
        Uri b2 = VtContract.RequestDataMetricTable.getUri();
        Object[] objArr = new Object[]{"start_timestamp", "end_timestamp"};
        // Gives "start_timestamp >= ? AND end_timestamp <= ?", so both bounds are inclusive; for a
        // window of 1000 to 2000 ms, a metric from 1000 to 2000 matches and one from 999 to 1500
        // does not.
        String format = String.format("%s >= ? AND %s <= ?", Arrays.copyOf(objArr, objArr.length));
        // The bounds are passed as millisecond strings in placeholder order, and the cursor goes
        // to readListAndClose to become the result list.
        return readListAndClose(b.query(b2, null, format, new String[]{Long.toString(dateTime.getMillis()), Long.toString(dateTime2.getMillis())}, null));
    }
}
