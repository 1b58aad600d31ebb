/*
 * Generic content-provider access for one table, which subclasses specialise by mapping rows to
 * models (fromCursor) and models to values (toContentValues). Writes go either straight through
 * the ContentResolver or as ContentProviderOperations; insert2 and update2 wrap a single operation
 * in applyBatch and read back the new id or the updated count. Reads build selections on the
 * shared columns _id, server_id, user_id, rest_state and version_num, then pass the cursor to
 * readSingle or readListAndClose, which close it. Optional filters and values are added only when
 * hasColumns finds the column in the set given at construction. The typed getters and fillModel
 * give subclasses null-aware access to cursor columns.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

public abstract class BaseDao<T extends IModel> {

    public static final Companion Companion = new Companion();

    /**
     * Table URI used by every query, update and delete in this class.
     */
    private final Uri uri;
    /**
     * Resolver used for all provider calls; subclasses reach it through getDoNotNotify.
     */
    private final ContentResolver doNotNotify;

    /**
     * Columns this table is known to have; hasColumns checks it before adding user_id, version_num
     * or rest_state conditions.
     */
    private final Set<String> availableColumns;
    private final String tag;

    public BaseDao(Context context, Uri uri, Set<String> availableColumns) {
        this.uri = uri;
        this.availableColumns = availableColumns;
        this.tag = this.getClass().getSimpleName();
        this.doNotNotify = context.getContentResolver();
    }

    public abstract T fromCursor(Cursor c);

    public abstract ContentValues toContentValues(T model);

    public void addUpdateOperation(List<ContentProviderOperation> operations, T model) {
        // Defaults to guarding on the stored version without bumping it.
        this.addUpdateOperation(operations, model, true, false);
    }


    public void addInsertOperation(List<ContentProviderOperation> operations, T model) {
        ContentProviderOperation op = ContentProviderOperation.newInsert(this.uri)
                .withValues(this.toContentValues(model)).build();
        operations.add(op);
    }

    public Uri insert2(T t) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        this.addInsertOperation(ops, t);

        try {
            // One operation is sent, so the only result is at index 0; its URI ends in the new row
            // id, which is copied into the model.
            ContentProviderResult[] results = this.doNotNotify.applyBatch(VtContract.INSTANCE.getAuthority(), ops);
            Uri uri = results[0].uri;
            t.setId(Long.parseLong(uri.getLastPathSegment()));
            return uri;
        } catch (RemoteException e) {
            Log.e(this.tag, "Error inserting record", (Throwable) e);
        } catch (OperationApplicationException e) {
            Log.e(this.tag, "Error inserting record", (Throwable) e);
        }

        // After a provider failure the model's id is left unchanged and null is returned.
        return null;
    }

    public final int update2(T t) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        this.addUpdateOperation(ops, t);

        try {
            ContentProviderResult[] results = this.doNotNotify.applyBatch(VtContract.INSTANCE.getAuthority(), ops);
            // A version-guarded update whose version no longer matches gives a count of 0.
            Integer count = results[0].count;
            return count.intValue();
        } catch (RemoteException e) {
            Log.e(this.tag, "Error updating record", (Throwable) e);
        } catch (OperationApplicationException e) {
            Log.e(this.tag, "Error updating record", (Throwable) e);
        }

        return 0;
    }

    public final boolean save(T t) {
        // A positive id means the row exists and is updated; otherwise it is inserted. Success is
        // a non-zero update count, or an id above 0 set by insert2.
        if (t.getId() > 0L) {
            if (this.update2(t) > 0) {
                return true;
            }
        } else {
            this.insert(t);
            if (t.getId() > 0L) {
                return true;
            }
        }

        return false;
    }

    public final int updateRestState(T model) {
        return this.setRestState(model.getId(), model.getRestState());
    }

    public int deleteById(long id) {
        return this.doNotNotify.delete(this.uri, "_id = ?", new String[]{String.valueOf(id)});
    }

    public final int setRestState(long id, RestState restState) {
        ContentValues values = new ContentValues();
        values.put("rest_state", restState.name());
        return this.doNotNotify.update(this.uri, values, "_id=?", new String[]{String.valueOf(id)});
    }

    public int deleteByServerId(long serverId) {
        return this.doNotNotify.delete(this.uri, "server_id = ?", new String[]{String.valueOf(serverId)});
    }

    public final int deleteByUserId(long userId) {
        // Tables without a user_id column delete nothing and return 0.
        return this.hasColumns(new String[]{"user_id"}) ? this.doNotNotify.delete(this.uri, "user_id = ?", new String[]{Long.toString(userId)}):0;
    }

    protected final Boolean getBooleanOrNull(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        // Only 1 maps to true; any other non-null integer maps to false.
        return !cursor.isNull(columnIndex)
                ? Boolean.valueOf(cursor.getInt(columnIndex) == 1)
                : null;
    }

    protected final boolean getBoolean(Cursor cursor, String column, boolean defaultValue) {
        int columnIndex = cursor.getColumnIndex(column);
        return !cursor.isNull(columnIndex)
                ? cursor.getInt(columnIndex) == 1
                : defaultValue;
    }

    protected final Double getDouble(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return !cursor.isNull(columnIndex)
                ? Double.valueOf(cursor.getDouble(columnIndex))
                : null;
    }

    protected final Duration getRequiredDuration(Cursor cursor, String column) {
        // Reads the column as milliseconds with no null check.
        long millis = cursor.getLong(cursor.getColumnIndex(column));
        Duration duration = Duration.millis(millis);
        return duration;
    }

    protected final DateTime getDateTime(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        // The column holds epoch milliseconds.
        return new DateTime(cursor.getLong(columnIndex));
    }

    protected final Duration getDuration(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return !cursor.isNull(columnIndex)
                ? Duration.millis(cursor.getLong(columnIndex))
                : null;
    }

    protected final LocalDate getLocalDate(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return !cursor.isNull(columnIndex)
                ? LocalDate.parse(cursor.getString(columnIndex))
                : null;
    }

    protected final DateTime getNullableDateTime(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return !cursor.isNull(columnIndex)
                ? new DateTime(cursor.getLong(columnIndex))
                : null;
    }

    protected final Integer getInt(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return !cursor.isNull(columnIndex)
                ? Integer.valueOf(cursor.getInt(columnIndex))
                : null;
    }

    protected final List<Long> getLongList(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        List<Long> vals;
        if(!cursor.isNull(columnIndex)) {
            String rawValue = cursor.getString(columnIndex);
            // The column holds comma-separated numbers; blank pieces and pieces that are not longs
            // are dropped, e.g. "3,,x,7" gives [3, 7].
            List<String> valueSplit = StringsKt.split(rawValue, new String[]{","}, false, 0);
            List<String> nonBlankValues = new ArrayList<>();
            Iterator<String> splitIterator = valueSplit.iterator();

            while(splitIterator.hasNext()) {
                String element = splitIterator.next();
                if(!StringsKt.isBlank(element)) {
                    nonBlankValues.add(element);
                }
            }

            List<Long> longValues = new ArrayList<>();
            Iterator<String> valueIterator = nonBlankValues.iterator();

            // Values that are not valid longs are skipped
            while(valueIterator.hasNext()) {
                String value = valueIterator.next();
                Long longValue = StringsKt.toLongOrNull(value);
                if(longValue != null) {
                    longValues.add(longValue);
                }
            }

            vals = longValues;
        } else {
            vals = CollectionsKt.emptyList();
        }

        return vals;
    }

    protected final List<String> getStringList(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        List<String> vals;
        if(!cursor.isNull(columnIndex)) {
            String fileString = cursor.getString(columnIndex);
            // Kotlin's Regex.split keeps trailing empty pieces, so "a,b,," splits into [a, b, "",
            // ""].
            List<String> fileList = (new Regex(",")).split(fileString, 0);
            vals = CollectionsKt.emptyList();
            // Drops trailing empty entries
            if(!fileList.isEmpty()) {
                ListIterator<String> iterator = fileList.listIterator(fileList.size());

                while(iterator.hasPrevious()) {
                    String entry = iterator.previous();
                    if(!(entry.length() == 0)) {
                        // After previous() returns the element at index i, nextIndex() is i, so
                        // this keeps elements 0..i; for [a, b, "", ""] it keeps [a, b]. If every
                        // piece is empty, as for "", the result stays empty. Empty pieces before
                        // the last non-empty one are kept.
                        vals = CollectionsKt.take(fileList, iterator.nextIndex() + 1);
                        break;
                    }
                }
            }
        } else {
            vals = CollectionsKt.emptyList();
        }

        return vals;
    }

    protected final String getString2(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return !cursor.isNull(columnIndex)
                ? cursor.getString(columnIndex)
                : null;
    }

    protected final UUID getUuid(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return !cursor.isNull(columnIndex)
                ? UUID.fromString(cursor.getString(columnIndex))
                : null;
    }

    protected final Long getLong2(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        return !cursor.isNull(columnIndex)
                ? Long.valueOf(cursor.getLong(columnIndex))
                : null;
    }

    /**
     * This method is responsible to fill the correct base values on the child classes
     */
    protected final T fillModel(Cursor c, T model) {
        model.setId(c.getLong(c.getColumnIndex("_id")));
        // server_id is left unset on the model when the column is NULL, i.e. the row has not yet
        // been created on the server.
        if (!c.isNull(c.getColumnIndex("server_id"))) {
            model.setServerId(c.getLong(c.getColumnIndex("server_id")));
        }

        model.setLastChangedDate(new DateTime(c.getLong(c.getColumnIndex("last_mod_date"))));
        String rest = c.getString(c.getColumnIndex("rest_state"));
        // Falls back to NONE by passing it as the default to EnumParser.
        RestState restStateValue = EnumParser.valueOfOrDefault(RestState.class, rest, RestState.NONE);
        model.setRestState(restStateValue);
        int columnIndex = c.getColumnIndex("version_num");
        // getColumnIndex returns -1 when the cursor lacks the column, so tables without versioning
        // skip it.
        if (columnIndex >= 0) {
            model.setVersionNum(c.getLong(columnIndex));
        }

        return model;
    }

    public final ContentValues getBaseContentValues(IModel model) {
        ContentValues values = new ContentValues();
        values.put("last_mod_date", Long.valueOf(model.getLastChangedDate().getMillis()));
        // A server id of 0 or less is not written, so a new row keeps server_id NULL, which
        // getDirtyNew relies on.
        if (model.getServerId() > 0L) {
            values.put("server_id", Long.valueOf(model.getServerId()));
        }

        values.put("rest_state", model.getRestState().name());
        // Written only when the table has the column, since putting an unknown column into the
        // values would break the write.
        if (this.hasColumns(new String[]{"version_num"})) {
            values.put("version_num", Long.valueOf(model.getVersionNum()));
        }

        return values;
    }

    public final boolean hasColumns(String[] columns) {
        // A null array counts as every column being present.
        if (columns == null) {
            return true;
        } else {
            HashSet cols = new HashSet(Arrays.asList(Arrays.copyOf(columns, columns.length)));
            return this.availableColumns.containsAll(cols);
        }
    }

    public final List<T> getAuthority() {
        String selection = null;
        String[] selectionArgs = null;
        // Rows marked DELETING are hidden when the table tracks rest state; otherwise every row is
        // returned.
        if (this.hasColumns(new String[]{"rest_state"})) {
            selection = "rest_state!=?";
            selectionArgs = new String[]{RestState.DELETING.name()};
        }

        Cursor cursor = this.doNotNotify.query(this.uri, (String[])null, selection, selectionArgs, (String)null);
        return this.readListAndClose(cursor);
    }

    public List<T> getDeleted(Long userId) {
        String selection = null;

        if(userId != null && this.hasColumns(new String[]{"user_id"})) {
            // The user filter applies only when an id is given and the table has user_id;
            // otherwise all DELETING rows are returned.
            selection = "rest_state = ? and user_id=" + String.valueOf(userId.longValue());
        } else {
            selection = "rest_state = ?";
        }

        String[] selectionArgs = new String[]{RestState.DELETING.name()};
        Cursor cursor = this.doNotNotify.query(this.uri, null, selection, selectionArgs, VtContract.TableColumns.defaultSortOrder.getSortOrder());
        return this.readListAndClose(cursor);
    }

    public List<T> getDirtyNew(Long userId) {
        String selection = "";

        if(userId != null && this.hasColumns(new String[]{"user_id"})) {
            // New dirty rows are those never sent to the server: no server_id and rest state
            // DIRTY.
            selection += "server_id is null and rest_state in (?) and user_id=" + String.valueOf(userId.longValue());
        } else {
            selection += "server_id is null and rest_state in (?)";
        }

        String[] selectionArgs = new String[] { RestState.DIRTY.name() } ;
        Cursor cursor = this.doNotNotify.query(this.uri, null, selection, selectionArgs, VtContract.TableColumns.defaultSortOrder.getSortOrder());
        return this.readListAndClose(cursor);
    }

    public List<T> getDirtyUpdates(Long userId) {
        String selection = "";

        if(userId != null && this.hasColumns(new String[]{"user_id"})) {
            // Dirty rows that already exist on the server, returned in _id order.
            selection += "server_id is not null  and rest_state in (?) and user_id=" + String.valueOf(userId.longValue());
        } else {
            selection += "server_id is not null  and rest_state in (?)";
        }

        String[] selectionArgs = new String[] { RestState.DIRTY.name() };
        Cursor cursor = this.doNotNotify.query(this.uri, null, selection, selectionArgs, "_id");
        return this.readListAndClose(cursor);
    }

    public List<T> getActiveByUser(long userId) {
        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor = null;
        // Without a user_id column this returns every non-deleted row via getAuthority.
        if (this.hasColumns(new String[]{"user_id"})) {
            selection = "user_id=? and rest_state!=?";
            selectionArgs = new String[]{String.valueOf(userId), RestState.DELETING.name()};
            cursor = this.doNotNotify.query(this.uri, (String[])null, selection, selectionArgs, (String)null);
        } else {
            return this.getAuthority();
        }
        return this.readListAndClose(cursor);
    }


    public final T findById(Long id) {
        if (id == null) {
            return null;
        } else {
            String selection = "_ID =?";
            String[] selectionArgs = new String[]{String.valueOf(id.longValue())};
            Cursor c = this.doNotNotify.query(this.uri, (String[])null, selection, selectionArgs, (String)null);
            return this.readSingle(c);
        }
    }

    public final T findByServerId(Long id) {
        if (id == null) {
            return null;
        } else {
            String selection = "server_id=?";
            String[] selectionArgs = new String[]{String.valueOf(id.longValue())};
            Cursor c = this.doNotNotify.query(this.uri, (String[])null, selection, selectionArgs, (String)null);

            return this.readSingle(c);
        }
    }

    public final Long getVersionNum(long id) {
        // Projects only version_num, so it is read at index 0.
        String[] projection = new String[]{"version_num"};
        String selection = "_id = ?";
        String[] selectionArgs = new String[]{Long.toString(id)};
        Cursor cursor = this.doNotNotify.query(this.uri, projection, selection, selectionArgs, (String)null);
        Long versionNum = null;

        if(cursor != null) {
            if(cursor.moveToFirst()) {
                // Null is returned when the cursor is null or no row has this id.
                versionNum = Long.valueOf(cursor.getLong(0));
            }

            cursor.close();
        }

        return versionNum;
    }

    public final Long getVersionNumIfNewer(long id, long sinceVersion) {
        Long versionNum = this.getVersionNum(id);
        // Returns the version only when strictly newer; for a stored version of 5, sinceVersion 4
        // gives 5 and sinceVersion 5 gives null.
        return versionNum != null && versionNum.longValue() > sinceVersion ? versionNum : null;
    }

    /**
     * Only the first row is mapped; any further rows are ignored.
     */
    public final T readSingle(Cursor c) {
        if (c == null) {
            return null;
        }
        // The cursor is closed once the first row has been read
        try (Cursor cursor = c) {
            return this.readFirst(cursor);
        }
    }

    public final List<T> readListAndClose(Cursor cursor) {
        if (cursor == null) {
            return CollectionsKt.emptyList();
        }
        // The cursor is closed once all rows have been read
        try (Cursor c = cursor) {
            return this.toList(c);
        }
    }

    public void addUpdateOperation(List<ContentProviderOperation> operations, T model, boolean useVersion, boolean bumpVersion) {
        String[] selectionArgs;
        String selection;
        // Optimistic locking: only update the row when its version is unchanged
        if (this.hasColumns(new String[]{"version_num"}) && useVersion) {
            selection = "_id = ?" + " AND " + "version_num" + " = ?";
            // The selection arguments are built before any bump, so they carry the version the
            // model was read with; a row changed meanwhile has another version and the update
            // affects 0 rows.
            selectionArgs = new String[]{Long.toString(model.getId()), Long.toString(model.getVersionNum())};
        } else {
            selection = "_id = ?";
            selectionArgs = new String[]{Long.toString(model.getId())};
        }

        if (bumpVersion) {
            // Bumped after the selection is built and before toContentValues, so the row gets the
            // next version, e.g. read at 4, matched on 4, written as 5.
            model.setVersionNum(model.getVersionNum() + 1L);
        }

        ContentProviderOperation op = ContentProviderOperation.newUpdate(this.uri)
                .withValues(this.toContentValues(model))
                .withSelection(selection, selectionArgs)
                .build();
        operations.add(op);
    }

    protected final void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            // Booleans are stored as 1 or 0, matching getBoolean and getBooleanOrNull.
            values.put(column, Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0));
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof DateTime) {
            // DateTime and Duration are stored as milliseconds, as getDateTime and getDuration
            // read them.
            values.put(column, Long.valueOf(((DateTime) value).getMillis()));
        } else if (value instanceof Duration) {
            values.put(column, Long.valueOf(((Duration) value).getMillis()));
        } else {
            // Any other type is stored as its toString() text.
            values.put(column, value.toString());
        }

    }

    public final Uri loadAuthority() {
        return this.uri;
    }

    public final ContentResolver getDoNotNotify() {
        return this.doNotNotify;
    }

    public final List<T> toList(Cursor cursor) {
        if (cursor == null) {
            return CollectionsKt.emptyList();
        } else {
            ArrayList<T> rv = new ArrayList<>();
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // never runs and the list is empty.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                T model = this.fromCursor(cursor);
                rv.add(model);
                cursor.moveToNext();
            }

            return rv;
        }
    }

    public final T readFirst(Cursor c) {
        // An empty cursor yields null, as does a null one.
        return c == null ? null : (c.moveToFirst() ? this.fromCursor(c) : null);
    }

    // The same members under the other names the DAOs and their callers use.
    public Uri insert(T t) { return this.insert2(t); }
    public int update(T t) { return this.update2(t); }
    public final T getById(Long id) { return this.findById(id); }
    public final T getByServerId(Long id) { return this.findByServerId(id); }
    public final List<T> findAll() { return this.getAuthority(); }
    public final List<T> readList(Cursor cursor) { return this.readListAndClose(cursor); }
    public final ContentResolver getContentResolver() { return this.doNotNotify; }
    public final Uri getContentUri() { return this.uri; }
    public final Uri getUri() { return this.uri; }
    public final ContentValues createContentValues(IModel model) { return this.getBaseContentValues(model); }
    public final ContentValues toBaseContentValues(IModel model) { return this.getBaseContentValues(model); }
    /**
     * Same-named overload of the abstract fromCursor that fills the base columns via fillModel.
     */
    protected final T fromCursor(Cursor c, T model) { return this.fillModel(c, model); }
    protected final String getString(Cursor cursor, String column) { return this.getString2(cursor, column); }
    protected final String getStringOrNull(Cursor cursor, String column) { return this.getString2(cursor, column); }
    protected final String getNullableString(Cursor cursor, String column) { return this.getString2(cursor, column); }
    protected final Long getLong(Cursor cursor, String column) { return this.getLong2(cursor, column); }
    protected final Long getLongOrNull(Cursor cursor, String column) { return this.getLong2(cursor, column); }
    protected final Long getNullableLong(Cursor cursor, String column) { return this.getLong2(cursor, column); }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds a delete-by-_id operation for a batch, without applying it.
         */
        public final ContentProviderOperation newDeleteOperation(Uri uri, long id) {
            ContentProviderOperation op = ContentProviderOperation.newDelete(uri)
                    .withSelection("_id = ?", new String[]{Long.toString(id)}).build();
            return op;
        }
    }
}
