/*
 * Converts document rows from a cursor into DriverDailyDocument objects and back into
 * ContentValues. The fuel-receipt columns are read and written only when the document type is
 * FUEL_RECEIPT. fromCursor fills the BaseDao fields first, then the document columns, then the
 * receipt fields, and finally the media list fetched by document id. Insert and update first let
 * BaseDao add the document's own operation, then hand the media helper the index of the last
 * operation in the list so its save operations can point back to that document operation.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.impl.DocumentType;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.model.impl.FuelType;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dvir.DailyDocumentMediaDbHelper;
import com.solnonia.vtlib.util.EnumParser;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Maps DriverDailyDocument rows to and from the document table. Media attached to a document are
 * loaded and saved through the DailyDocumentMediaDbHelper, keyed by the document id.
 */
public final class DriverDailyDocumentProvider extends BaseDao<DriverDailyDocument> {
    /**
     * Shared by fromCursor, which loads media by document id, and by both operation builders,
     * which append media save operations.
     */
    private final DailyDocumentMediaDbHelper mediaDbHelper;

    public DriverDailyDocumentProvider(Context context, DailyDocumentMediaDbHelper dailyDocumentMediaDbHelper) {
        super(context, VtContract.DriverDailyDocumentTable.getUri(), VtContract.DriverDailyDocumentTable.getColumns());
        this.mediaDbHelper = dailyDocumentMediaDbHelper;
    }

    @Override
    public DriverDailyDocument fromCursor(Cursor cursor) {
        DriverDailyDocument document = new DriverDailyDocument();
        // The media lookup at the end reads document.getId(), so this base fill has to run before
        // it.
        super.fromCursor(cursor, document);
        document.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));
        document.setDriverDailyId(cursor.getLong(cursor.getColumnIndex("driver_daily_id")));
        document.setReferenceNumber(cursor.getString(cursor.getColumnIndex("reference_number")));
        // A NULL column and a name that EnumParser cannot map (it returns the null default) both
        // end up as OTHER. The model is therefore never left with a null type, which
        // toContentValues relies on.
        int typeIndex = cursor.getColumnIndex("document_type");
        DocumentType type;
        if (!cursor.isNull(typeIndex)) {
            type = EnumParser.valueOfOrDefault(DocumentType.class, cursor.getString(typeIndex), null);
        } else {
            type = null;
        }

        document.setDocumentType(type == null ? DocumentType.OTHER : type);
        String note = cursor.getString(cursor.getColumnIndex("note"));
        document.setNote(note);
        document.setDateTime(super.getDateTime(cursor, "date_time"));
        // This must follow setDocumentType, because restoreFuelReceiptFields returns early for
        // every type except FUEL_RECEIPT.
        this.restoreFuelReceiptFields(cursor, document);
        // The helper's result is copied into a mutable list so that callers can add or remove
        // media on the model before saving.
        document.setMedia(CollectionsKt.toMutableList(this.mediaDbHelper.findAllByModelId(document.getId())));
        return document;
    }

    /**
     * Each receipt column is copied only when it is not NULL, so absent values keep whatever the
     * new model already holds. Enum names that do not parse are stored as null rather than
     * failing.
     */
    private final void restoreFuelReceiptFields(Cursor cursor, DriverDailyDocument receipt) {
        if (receipt.getDocumentType() != DocumentType.FUEL_RECEIPT) {
            return;
        }

        if (!cursor.isNull(cursor.getColumnIndex("city"))) {
            receipt.setCity(cursor.getString(cursor.getColumnIndex("city")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("address"))) {
            receipt.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("state"))) {
            String stateName = cursor.getString(cursor.getColumnIndex("state"));
            receipt.setState(EnumParser.valueOfOrDefault(State.class, stateName, null));
        }

        if (!cursor.isNull(cursor.getColumnIndex("asset_id"))) {
            receipt.setVehicleAssetId(cursor.getLong(cursor.getColumnIndex("asset_id")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("fuel_type"))) {
            String fuelTypeName = cursor.getString(cursor.getColumnIndex("fuel_type"));
            receipt.setFuelType(EnumParser.valueOfOrDefault(FuelType.class, fuelTypeName, null));
        }

        if (!cursor.isNull(cursor.getColumnIndex("liter"))) {
            // Numbers are boxed as Double so that an absent value (null) stays distinct from a
            // stored 0.0.
            receipt.setLiters(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("liter"))));
        }

        if (!cursor.isNull(cursor.getColumnIndex("cost"))) {
            receipt.setCost(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("cost"))));
        }

        if (!cursor.isNull(cursor.getColumnIndex("odometer_km"))) {
            receipt.setOdometerKm(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("odometer_km"))));
        }

    }

    @Override
    public ContentValues toContentValues(DriverDailyDocument model) {
        // This expects a non-null document type, since name() is called on it. Rows read through
        // fromCursor always satisfy that because of the OTHER fallback.
        ContentValues values = createContentValues(model);
        values.put("user_id", model.getUserServerId());
        values.put("driver_daily_id", model.getDriverDailyId());
        values.put("document_type", model.getDocumentType().name());
        values.put("reference_number", model.getReferenceNumber());
        values.put("note", model.getNote());
        putValue(values, "date_time", model.getDateTime());
        this.putFuelReceiptFields(values, model);
        return values;
    }

    /**
     * For any type other than FUEL_RECEIPT no receipt keys are added at all, so those columns are
     * simply absent from the returned values.
     */
    private final void putFuelReceiptFields(ContentValues result, DriverDailyDocument receipt) {
        if (receipt.getDocumentType() != DocumentType.FUEL_RECEIPT) {
            return;
        }

        putValue(result, "city", receipt.getCity());
        putValue(result, "address", receipt.getAddress());
        // These boxed getters may return null; ContentValues stores a null Double or Long as SQL
        // NULL.
        result.put("liter", receipt.getLiters());
        result.put("cost", receipt.getCost());
        result.put("odometer_km", receipt.getOdometerKm());
        result.put("asset_id", receipt.getVehicleAssetId());
        // State and fuel type are stored by enum name, or as explicit NULL when unset. This
        // matches the name-based parse in restoreFuelReceiptFields.
        if (receipt.getState() != null) {
            String stateName = null;
            State state = receipt.getState();
            if (state != null) {
                stateName = state.name();
            }

            result.put("state", stateName);
        } else {
            result.putNull("state");
        }

        if (receipt.getFuelType() != null) {
            String fuelTypeName = null;
            FuelType fuelType = receipt.getFuelType();
            if (fuelType != null) {
                fuelTypeName = fuelType.name();
            }

            result.put("fuel_type", fuelTypeName);
        } else {
            result.putNull("fuel_type");
        }

    }

    @Override
    public void addInsertOperation(List<ContentProviderOperation> operations, DriverDailyDocument model) {
        super.addInsertOperation(operations, model);
        // The index is taken after the base call, so it is the position of the last operation
        // added. The media helper receives it together with the model id.
        this.mediaDbHelper.collectSaveOperations(operations, model.getMedia(), model.getId(), operations.size() - 1);
    }

    @Override
    public void addUpdateOperation(List<ContentProviderOperation> operations, DriverDailyDocument model, boolean hasDependency, boolean first) {
        super.addUpdateOperation(operations, model, hasDependency, first);
        // Updates pass the media list in the same way as inserts, with the index of the last
        // operation after the base update call.
        this.mediaDbHelper.collectSaveOperations(operations, model.getMedia(), model.getId(), operations.size() - 1);
    }
}
