/*
 * Maps job sites between the job site table and JobSite objects and keeps each site's extra field
 * values, held in a separate field table linked by jobsite_id, in step with the site row. Reading
 * builds a JTS point from the stored longitude and latitude columns and merges the field values
 * into the site's field map. The update and insert overrides append the field operations to the
 * same operation list right after the site's own operation, so they run in the same batch when the
 * caller applies the list.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.provider.VtContract;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class JobSiteProvider extends BaseDao<JobSite> {
    public JobSiteProvider(@NotNull Context context) {
        super(context, VtContract.JobsiteTable.getUri(), VtContract.JobsiteTable.getColumns());
    }

    @NotNull
    @Override
    public JobSite fromCursor(@NotNull Cursor cursor) {
        JobSite jobSite = new JobSite();
        JobSite jobSite2 = jobSite;
        fillModel(cursor, jobSite2);
        double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
        double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        // The full address column name comes from the contract rather than a literal.
        String string = cursor.getString(cursor.getColumnIndex(VtContract.JobsiteTable.getFullAddressColumn()));
        jobSite2.setFullAddress(string);
        // A JTS Coordinate takes x before y, so longitude goes first and latitude second.
        Point point = new GeometryFactory().createPoint(new Coordinate(longitude, latitude));
        jobSite2.setLocation(point);
        string = cursor.getString(cursor.getColumnIndex("name"));
        jobSite2.setName(string);
        string = cursor.getString(cursor.getColumnIndex("note"));
        jobSite2.setNote(string);
        // Optional address columns default to an empty string
        string = getNullableString(cursor, "city");
        if (string == null) {
            string = "";
        }
        jobSite2.setCity(string);
        string = getNullableString(cursor, "country");
        if (string == null) {
            string = "";
        }
        jobSite2.setCountry(string);
        string = getNullableString(cursor, "postal_code");
        if (string == null) {
            string = "";
        }
        jobSite2.setPostalCode(string);
        string = getNullableString(cursor, "state");
        if (string == null) {
            string = "";
        }
        jobSite2.setState(string);
        string = getNullableString(cursor, "street");
        if (string == null) {
            string = "";
        }
        jobSite2.setStreet(string);
        // Field values are looked up by jobsite_id using the id read during fillModel, then added
        // to the site's existing field map.
        jobSite2.getFields().putAll(FieldValueHelper.INSTANCE.queryFieldMap(getContentResolver(), VtContract.JobsiteTable.getFieldUri(), "jobsite_id", jobSite2.getId()));
        return jobSite;
    }

    @NotNull
    @Override
    public ContentValues toContentValues(@NotNull JobSite jobSite) {
        ContentValues contentValues = getBaseContentValues(jobSite);
        contentValues.put(VtContract.JobsiteTable.getFullAddressColumn(), jobSite.getFullAddress());
        // Location is stored as two plain doubles; fromCursor rebuilds the Point from these
        // columns.
        contentValues.put("latitude", Double.valueOf(jobSite.getLatitude()));
        contentValues.put("longitude", Double.valueOf(jobSite.getLongitude()));
        contentValues.put("name", jobSite.getSiteName());
        contentValues.put("note", jobSite.getNotes());
        contentValues.put("city", jobSite.getCity());
        contentValues.put("country", jobSite.getCountry());
        contentValues.put("postal_code", jobSite.getPostalCode());
        contentValues.put("state", jobSite.getState());
        contentValues.put("street", jobSite.getStreet());
        return contentValues;
    }

    @Override
    public void addUpdateOperation(@NotNull List<ContentProviderOperation> list, @NotNull JobSite jobSite, boolean useVersion, boolean bumpVersion) {
        super.addUpdateOperation(list, jobSite, useVersion, bumpVersion);
        // Field rows for the site are replaced after the site update, in the same list, so both
        // run in one batch.
        FieldValueHelper.INSTANCE.replaceFields(list, getContentResolver(), VtContract.JobsiteTable.getFieldUri(), "jobsite_id", jobSite);
    }

    @Override
    public void addInsertOperation(@NotNull List<ContentProviderOperation> list, @NotNull JobSite jobSite) {
        super.addInsertOperation(list, jobSite);
        // Field rows refer back to the job site inserted by the last operation
        int size = list.size() - 1;
        FieldValueHelper.INSTANCE.insertFields(list, getContentResolver(), VtContract.JobsiteTable.getFieldUri(), "jobsite_id", jobSite, size);
    }
}
