/*
 * Stores cache entries for web pages, each with a URL, the time it was cached and an expiration
 * time. Both times are kept as epoch milliseconds. findExpired compares them against the current
 * time to list entries due for removal, and fromCursor builds each entry straight from its id, URL
 * and the two timestamps.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.vtlib.model.impl.WebPageCacheInfo;
import com.solnonia.vtlib.provider.VtContract;

import java.util.List;

import org.joda.time.DateTime;

public final class WebPageCacheProvider extends BaseDao<WebPageCacheInfo> {

    public WebPageCacheProvider(Context appContext) {
        super(appContext, VtContract.WebPageCacheTable.accessor.getUri(), VtContract.WebPageCacheTable.accessor.getColumns());
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(appContext, "appContext");
    }

    /**
     * Returns entries whose expiration is at or before now, sorted by the shared default order;
     * e.g. an expiration of 1000 ms with now at 1000 ms counts as expired.
     */
    public final List<WebPageCacheInfo> findExpired() {
        ContentResolver contentResolver = getDoNotNotify();
        Uri authority = loadAuthority();
        String selection = "cache_expiration_timestamp <= ?";
        String[] selectionArgs = new String[1];
        DateTime now = DateTime.now();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(now, "DateTime.now()");
        selectionArgs[0] = String.valueOf(now.getMillis());
        String defaultSortOrder = VtContract.TableColumns.defaultSortOrder.getSortOrder();
        return readListAndClose(contentResolver.query(authority, null, selection, selectionArgs, defaultSortOrder));
    }

    @Override
    public WebPageCacheInfo fromCursor(Cursor c) {
        // Reads only four columns and calls no fillModel, so no other base fields are loaded;
        // cache_url must be non-null.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(c, "cursor");
        String url = c.getString(c.getColumnIndex("cache_url"));
        DateTime cacheTimestamp = getDateTime(c, "cache_timestamp");
        DateTime expiresAt = getDateTime(c, "cache_expiration_timestamp");
        long id = c.getLong(c.getColumnIndex("_id"));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(url, "url");
        return new WebPageCacheInfo(id, url, cacheTimestamp, expiresAt);
    }

    @Override
    public ContentValues toContentValues(WebPageCacheInfo model) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
        ContentValues contentValues = new ContentValues();

        // server_id is written only when positive, so 0 or a negative id leaves the column out of
        // an insert or update.
        if (model.getServerId() > 0L) {
            contentValues.put("server_id", model.getServerId());
        }
        contentValues.put("cache_url", model.getUrl());
        // Both timestamps must be non-null; they are stored as milliseconds to match the numeric
        // comparison in findExpired.
        contentValues.put("cache_timestamp", model.getCacheTimestamp().getMillis());
        contentValues.put("cache_expiration_timestamp", model.getExpiresAt().getMillis());
        return contentValues;
    }

}
