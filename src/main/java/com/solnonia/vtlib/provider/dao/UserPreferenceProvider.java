/*
 * Maps user preference rows to and from model objects and writes one preference at a time,
 * addressed by key and user id. Each typed setter turns its value into a string and passes it to
 * upsertPreference. That method reads the stored row through findByKey and returns without writing
 * when both type and value already match. Otherwise it updates the row, inserts it when no row
 * matched, and retries the update when the insert fails on a constraint. Every query and write
 * here goes through getDoNotNotify().
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.util.Log;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.exceptions.VtSqlException;
import com.solnonia.vtlib.model.IUserPreference;
import com.solnonia.vtlib.model.impl.PrefType;
import com.solnonia.vtlib.model.impl.UserPreference;
import com.solnonia.vtlib.provider.VtContract;

import java.util.List;

public final class UserPreferenceProvider extends BaseDao<IUserPreference> {

    /**
     * Log tag, used only by the constraint-failure branch of upsertPreference.
     */
    private final String tag = UserPreferenceProvider.class.getSimpleName();

    public UserPreferenceProvider(Context context) {
        super(context, VtContract.UserPreferenceTable.accessor.getUri(), VtContract.UserPreferenceTable.accessor.getColumns());
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    public List<IUserPreference> getActiveByUser(long userId) {
        Uri uri = VtContract.UserPreferenceTable.accessor.getUri();
        String selection = "user_id=?";
        String[] selectionArgs = new String[1];

        selectionArgs[0] = String.valueOf(userId);

        Cursor cursor = getDoNotNotify().query(uri, null, selection, selectionArgs, null);

        return readListAndClose(cursor);
    }

    @Override
    public IUserPreference fromCursor(Cursor cursor) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        UserPreference userPreference = new UserPreference();
        fillModel(cursor, userPreference);
        String key = cursor.getString(cursor.getColumnIndex("key"));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(key, "cursor.getString(cursor.\u2026erPreference.COLUMN_KEY))");

        userPreference.setKey(key);
        userPreference.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));

        String prefType = cursor.getString(cursor.getColumnIndex("pref_type"));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(prefType, "cursor.getString(cursor.\u2026erence.COLUMN_PREF_TYPE))");

        // PrefType.valueOf throws IllegalArgumentException when the stored name matches no
        // constant, so pref_type must hold a name written by toContentValues.
        userPreference.setPrefType(PrefType.valueOf(prefType));

        // A null string_val and an empty one both come back as "", so a loaded preference never
        // has a null value.
        String stringValue = getNullableString(cursor, "string_val");
        if (stringValue == null) {
            stringValue = "";
        }
        userPreference.withStringValue(stringValue);
        return userPreference;
    }

    @Override
    public ContentValues toContentValues(IUserPreference model) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(model, "model");
        ContentValues contentValues = toBaseContentValues(model);
        contentValues.put("key", model.getKey());
        contentValues.put("user_id", model.getUserId());
        contentValues.put("pref_type", model.getType().name());
        contentValues.put("string_val", model.getStringValue());

        return contentValues;
    }

    /**
     * Matches on both key and user id, so the same key can exist once for each user;
     * upsertPreference treats a null result as no stored row.
     */
    public final IUserPreference findByKey(long userId, String key) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(key, "key");
        Uri uri = VtContract.UserPreferenceTable.accessor.getUri();
        String selection = "key=? and user_id=?";
        String[] selectionArgs = new String[2];

        selectionArgs[0] = key;
        selectionArgs[1] = String.valueOf(userId);

        Cursor cursor = getDoNotNotify().query(uri, null, selection, selectionArgs, null);

        return readSingle(cursor);
    }

    /**
     * Returns false when the stored type and value already match, true after a successful update
     * or insert, and in the constraint case whether the retried update touched any row; other
     * VtSqlException causes are rethrown.
     */
    private boolean upsertPreference(long userId, String key, PrefType type, String value) {
        IUserPreference existing = findByKey(userId, key);
        PrefType prefType = null;

        if (existing != null) {
            prefType = existing.getType();
        }

        // With no stored row prefType stays null while type is always a constant from a setter, so
        // the test fails first and existing.getStringValue() is never reached on null; e.g. stored
        // BOOL_PREF "true" and setBooleanPreference(u, k, true) returns false.
        if (prefType == type && kotlin.jvm.internal.Intrinsics.areEqual((Object) (existing.getStringValue()), (Object) (value))) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("key", key);
        values.put("pref_type", type.name());
        values.put("string_val", value);
        // Every write marks the row DIRTY, so the early return above is what keeps an unchanged
        // preference from being marked again.
        values.put("rest_state", RestState.DIRTY.name());

        final Uri uri = VtContract.UserPreferenceTable.accessor.getUri();
        // Update first; zero affected rows means no row exists yet for this key and user.
        int rowsAffected = getDoNotNotify().update(uri, values, "key=? and user_id=?", new String[]{key, String.valueOf(userId)});

        if (rowsAffected == 0) {
            try {
                Uri uri2 = VtContract.UserPreferenceTable.accessor.getUri();
                // The insert reuses the same values, so the new row carries key and user_id as
                // well.
                getDoNotNotify().insert(uri2, values);
            } catch(VtSqlException e) {
                if (e.getCause() instanceof SQLiteConstraintException) {
                    // Another writer inserted the row in the meantime, so update it instead.
                    Log.e(tag, "Race condition reached for UserPreference.", e);

                    Uri uri3 = VtContract.UserPreferenceTable.accessor.getUri();
                    rowsAffected = getDoNotNotify().update(uri3, values, "key=? and user_id=?", new String[]{key, String.valueOf(userId)});
                    return rowsAffected > 0;
                } else {
                    // Only constraint failures are handled; any other cause reaches the caller
                    // unchanged.
                    throw e;
                }
            }
        }

        return true;
    }

    public final boolean setStringPreference(long userId, String key, String value) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(key, "key");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(value, "value");
        // The string is stored as given, with STRING_PREF as its type.
        return upsertPreference(userId, key, PrefType.STRING_PREF, value);
    }

    public final boolean setBooleanPreference(long userId, String key, boolean value) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(key, "key");
        // Stored as "true" or "false" through String.valueOf.
        return upsertPreference(userId, key, PrefType.BOOL_PREF, String.valueOf(value));
    }

    public final boolean setIntPreference(long userId, String key, int value) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(key, "key");
        // Stored as a decimal string, e.g. -5 becomes "-5".
        return upsertPreference(userId, key, PrefType.INT_PREF, String.valueOf(value));
    }

    public final boolean setLongPreference(long userId, String key, long value) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(key, "key");
        // Stored as a decimal string, e.g. 3000000000 becomes "3000000000".
        return upsertPreference(userId, key, PrefType.LONG_PREF, String.valueOf(value));
    }
}
