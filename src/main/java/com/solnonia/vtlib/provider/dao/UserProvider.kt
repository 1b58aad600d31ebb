/*
 * Maps user rows to User models and back with the BaseDao helpers. fromCursor trims the name and
 * email text and parses the permissions; if parsing throws, it logs a warning and keeps the
 * model's own value. toContentValues stores active as 1 or 0 and writes the permissions from
 * permissionNames. Both lookups skip rows in the DELETING rest state.
 */
package com.solnonia.vtlib.provider.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.model.impl.User
import com.solnonia.vtlib.provider.VtContract

class UserProvider(context: Context) : BaseDao<User>(context, VtContract.UserTable.getUri(), VtContract.UserTable.accessor.columns) {
    private val tag = UserProvider::class.java.simpleName

    /**
     * Filters only on server id and rest state, so inactive rows and rows with deleted_at set are
     * included.
     */
    override fun getActiveByUser(serverId: Long): List<User> {
        return readListAndClose(getContentResolver().query(
                getContentUri(),
                null,
                "server_id=? and rest_state!=?",
                arrayOf(serverId.toString(), RestState.DELETING.name),
                null))
    }

    override fun fromCursor(cursor: Cursor): User {
        val model = User()
        fillModel(cursor, model)

        model.isActive = getBoolean(cursor, "active", true)
        model.deletedAt = getNullableDateTime(cursor, "deleted_at")
        model.email = cursor.getString(cursor.getColumnIndex("email")).trim()
        model.firstName = cursor.getString(cursor.getColumnIndex("first_name")).trim()
        model.lastName = cursor.getString(cursor.getColumnIndex("last_name")).trim()
        model.homeTerminalId = cursor.getLong(cursor.getColumnIndex("home_terminal_id"))
        // A null suffix is read as an empty string before trimming.
        model.suffix = (getString(cursor, "suffix") ?: "").trim()

        val permissions = cursor.getString(cursor.getColumnIndex("permissions"))

        try {
            model.permissions = User.parsePermissions(permissions)
        } catch (e: Exception) {
            Log.w(tag, "Error parsing permissions", e)
        }

        return model
    }

    override fun toContentValues(model: User): ContentValues {
        val values = createContentValues(model)
        // Stored as 1 or 0, which is what findByFullName relies on when it passes "1".
        values.put("active", if (model.isActive) 1 else 0)
        putValue(values, "deleted_at", model.deletedAt)
        values.put("email", model.email)
        values.put("first_name", model.firstName)
        values.put("home_terminal_id", model.homeTerminalId)
        values.put("last_name", model.lastName)
        putValue(values, "suffix", model.suffix)
        values.put("permissions", model.permissionNames)
        return values
    }

    /**
     * fullName must equal first_name, one space, then last_name as stored; for example "Ana" and
     * "Lee" match "Ana Lee". The suffix is not part of the match, and the row must be active and
     * not deleted.
     */
    fun findByFullName(fullName: String): User? {
        return readSingle(getContentResolver().query(getContentUri(), null,
                "rest_state!=? AND first_name || ' ' || last_name==? AND active==? AND deleted_at IS NULL",
                arrayOf(RestState.DELETING.name, fullName, "1"), null))
    }
}
