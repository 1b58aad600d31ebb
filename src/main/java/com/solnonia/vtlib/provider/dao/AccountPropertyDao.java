/*
 * Maps AccountProperty models to and from rows of the account property table, using BaseDao for
 * the shared columns and for query and delete plumbing. fromCursor reads the name and the nullable
 * value, then lets fillModel add id, server id, timestamps, rest state and version.
 * toContentValues writes the same two fields on top of getBaseContentValues. Name lookups are
 * case-insensitive because both the column and the argument are lowercased. deleteById reports
 * each deletion to Crashlytics before removing the row.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.provider.VtContract;

import java.util.Arrays;

public final class AccountPropertyDao extends BaseDao<AccountProperty> {
    public AccountPropertyDao(Context context) {
        super(context, VtContract.AccountPropertyTable.getUri(), VtContract.AccountPropertyTable.getColumns());
    }

    @Override
    public AccountProperty fromCursor(Cursor c) {
        AccountProperty model = new AccountProperty();
        String name = c.getString(c.getColumnIndex("name"));
        model.setName(name);
        // getString2 yields null for a NULL value column, so an unset value stays null instead of
        // failing.
        model.setValue(this.getString2(c, "value"));
        this.fillModel(c, model);
        return model;
    }

    @Override
    public int deleteById(long id) {
        String propertyName = null;
        // The row is read before it is deleted so the report can name it; an unknown id leaves the
        // name empty in the message.
        AccountProperty property = this.findById(id);
        if(property != null) {
            propertyName = property.getName();
        }

        String name = propertyName;
        if(propertyName == null) {
            name = "";
        }

        // Sent as a non-fatal Crashlytics report; the deletion goes ahead regardless.
        Crashlytics.logException(new VtReportErrorException("Deleting Account Property '" + name + "' on SQLite db", null));
        return super.deleteById(id);
    }

    @Override
    public ContentValues toContentValues(AccountProperty model) {
        ContentValues values = this.getBaseContentValues(model);
        values.put("name", model.getName());
        values.put("value", model.getValue());
        return values;
    }

    public final AccountProperty findByName(String accountPropertiesName) {
        String column = "name";
        // Lowercasing both sides makes the match case-insensitive, e.g. "Foo" finds a row stored
        // as "FOO".
        String selection = String.format("lower(%s) = ?", Arrays.copyOf(new Object[]{column},1));
        String[] selectionArgs = new String[1];
        String lowerName = accountPropertiesName.toLowerCase();
        selectionArgs[0] = lowerName;
        return super.readSingle(this.getDoNotNotify().query(VtContract.AccountPropertyTable.getUri(), (String[])null, selection, selectionArgs, (String)null));
    }

    public final AccountProperty findByNameOrServerId(String accountPropName, long serverId) {
        Object[] formatArgs = new Object[]{"name", "server_id"};
        // Matches a row by either key; if both match different rows, readSingle returns only the
        // first one the provider yields, since no sort order is given.
        String format = "lower(%s) == ? OR %s == ?";
        String selection = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
        String[] selectionArgs = new String[2];
        String lowerName = accountPropName.toLowerCase();
        selectionArgs[0] = lowerName;
        selectionArgs[1] = String.valueOf(serverId);
        return super.readSingle(this.getDoNotNotify().query(VtContract.AccountPropertyTable.getUri(), (String[])null, selection, selectionArgs, (String)null));
    }
}
