/*
 * Reads and writes the name/value field rows that hang off a parent record, linked through a
 * foreign-key column whose name the caller passes in. queryFieldMap turns a parent's rows into a
 * map. insertFields and replaceFields only append ContentProviderOperations to the caller's list,
 * and nothing is written until the caller applies that list as a batch. insertFields serves a
 * parent inserted in the same batch, and replaceFields a parent that already has an id.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.hos.model.IFields;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

/**
 * Helper for reading and writing the name/value field rows that belong
 * to a parent record.
 */
public final class FieldValueHelper {

    /**
     * Single shared instance; the class holds no state.
     */
    public static final FieldValueHelper INSTANCE = new FieldValueHelper();

    private FieldValueHelper() {
    }

    /**
     * Projects name then value, so the loop reads them by index 0 and 1. Rows with a NULL value
     * are skipped, and a repeated name keeps the later row's value: rows (a,"1"), (b,NULL),
     * (a,"2") give {a="2"}. The cursor is closed once it passes the last row.
     */
    @NotNull
    public final Map<String, String> queryFieldMap(@NotNull ContentResolver resolver, @NotNull Uri uri, @NotNull String fieldForeignId, long id) {
        Intrinsics.checkParameterIsNotNull(resolver, "resolver");
        Intrinsics.checkParameterIsNotNull(uri, "uri");
        Intrinsics.checkParameterIsNotNull(fieldForeignId, "fieldForeignId");

        Cursor cursor = resolver.query(uri, new String[]{"name", "value"}, fieldForeignId + "=?", new String[]{String.valueOf(id)}, (String)null);
        Map fieldMap = (Map) (new HashMap());
        if (cursor != null) {
            // On an empty result the cursor reports isAfterLast at once, so the loop ends
            // immediately and returns an empty map.
            cursor.moveToFirst();
        }

        while (true) {
            Intrinsics.checkExpressionValueIsNotNull(cursor, "cursor");
            if (cursor.isAfterLast()) {
                cursor.close();
                return fieldMap;
            }

            String name = cursor.getString(0);
            if (!cursor.isNull(1)) {
                String value = cursor.getString(1);
                Intrinsics.checkExpressionValueIsNotNull(name, "name");
                Intrinsics.checkExpressionValueIsNotNull(value, "value");
                fieldMap.put(name, value);
            }

            cursor.moveToNext();
        }
    }

    /**
     * Queues one insert per entry of iFields.getFields(). withValueBackReference fills
     * foreignKeyId from the result of the operation at parentInsertIndex, so the parent insert
     * must sit at that index in the same list and be applied in the same batch. With the parent at
     * index 0 and two fields, the list gains indexes 1 and 2, both pointing back at index 0.
     */
    public final void insertFields(@NotNull List<ContentProviderOperation> operations, @NotNull ContentResolver resolver, @NotNull Uri fieldUri, @NotNull String foreignKeyId, @NotNull IFields iFields, int parentInsertIndex) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(resolver, "resolver");
        Intrinsics.checkParameterIsNotNull(fieldUri, "fieldUri");
        Intrinsics.checkParameterIsNotNull(foreignKeyId, "foreignKeyId");
        Intrinsics.checkParameterIsNotNull(iFields, "iFields");

        Iterator iterator = iFields.getFields().entrySet().iterator();

        while(iterator.hasNext()) {
            Entry pair = (Entry)iterator.next();
            String name = (String)pair.getKey();
            String value = (String)pair.getValue();

            ContentValues values = new ContentValues();
            values.put("name", name);
            // A null map value is stored explicitly as SQL NULL, which queryFieldMap later skips.
            if (value == null) {
                values.putNull("value");
            } else {
                values.put("value", value);
            }

            ContentProviderOperation operation = ContentProviderOperation.newInsert(fieldUri).withValues(values).withValueBackReference(foreignKeyId, parentInsertIndex).build();
            Intrinsics.checkExpressionValueIsNotNull(operation, "ContentProviderOperation\u2026                 .build()");
            operations.add(operation);
        }

    }

    /**
     * Queues a delete of every field row whose foreignKeyId equals iFields.getId(), then one
     * insert per current field carrying that id directly. The delete is queued first because the
     * batch applies operations in list order, so it clears only the old rows and not the ones
     * inserted after it.
     */
    public final void replaceFields(@NotNull List<ContentProviderOperation> operations, @NotNull ContentResolver resolver, @NotNull Uri fieldUri, @NotNull String foreignKeyId, @NotNull IFields iFields) {
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        Intrinsics.checkParameterIsNotNull(resolver, "resolver");
        Intrinsics.checkParameterIsNotNull(fieldUri, "fieldUri");
        Intrinsics.checkParameterIsNotNull(foreignKeyId, "foreignKeyId");
        Intrinsics.checkParameterIsNotNull(iFields, "iFields");

        ContentProviderOperation deleteOperation = ContentProviderOperation.newDelete(fieldUri).withSelection(foreignKeyId + "=?", new String[]{Long.toString(iFields.getId())}).build();
        Intrinsics.checkExpressionValueIsNotNull(deleteOperation, "ContentProviderOperation\u2026\n                .build()");
        operations.add(deleteOperation);
        Iterator iterator = iFields.getFields().entrySet().iterator();

        while(iterator.hasNext()) {
            Entry pair = (Entry)iterator.next();
            String name = (String)pair.getKey();
            String value = (String)pair.getValue();
            ContentProviderOperation addOperation = ContentProviderOperation.newInsert(fieldUri).withValue("name", name).withValue("value", value).withValue(foreignKeyId, iFields.getId()).build();
            Intrinsics.checkExpressionValueIsNotNull(addOperation, "ContentProviderOperation\u2026                 .build()");
            operations.add(addOperation);
        }

    }
}
