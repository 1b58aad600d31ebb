package com.solnonia.vtlib.provider.dvir;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirCondition;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.BaseDao;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.vtlib.util.FileUtils;

import java.io.File;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

/**
 * Wrapper for dvir and dvir form data access
 */
public final class DvirProvider extends BaseDao<Dvir> {

    private final Context context;
    private final DvirFormProvider dvirFormDbHelper;
    private final DvirAreaMediaDbHelper dvirSignatureMediaDbHelper;
    /**
     * Only used to find the account name that locates a dvir's signature file.
     */
    private final AccountStore accountGeneral;

    /**
     * Initializes a new instance
     *
     * @param context                      the context
     * @param dvirFormDbHelper             the dvir form db helper
     * @param dvirSignatureMediaDbHelper   the dvir signature media db helper
     * @param accountGeneral               the accounts used to locate the dvir files to delete
     */
    public DvirProvider(Context context, DvirFormProvider dvirFormDbHelper, DvirAreaMediaDbHelper dvirSignatureMediaDbHelper, AccountStore accountGeneral) {
        super(context, VtContract.DvirTable.getDvirUri(), VtContract.DvirTable.getColumns());

        this.context = context;
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.dvirSignatureMediaDbHelper = dvirSignatureMediaDbHelper;
        this.accountGeneral = accountGeneral;
    }

    /**
     * Removes the dvir's form links and its signature file; a null dvir is ignored. This must run
     * before the dvir row itself is deleted.
     */
    private void deleteDvirData(Dvir dvir) {
        if (dvir == null) {
            return;
        }

        deleteFormLinks(dvir);
        deleteSignatureFile(dvir);
    }

    private void deleteFormLinks(Dvir dvir) {
        if (dvir == null) {
            return;
        }

        String[] selectionArgs = {String.valueOf(dvir.getId())};
        // Runs at once through getDoNotNotify rather than being queued in a batch.
        getDoNotNotify().delete(VtContract.DvirToDvirFormTable.getUri(), "dvir_id =?", selectionArgs);
    }

    /**
     * Deletes an item by the given server id.
     *
     * @param versionId the server id
     * @return the count of deleted items
     */
    @Override
    public int deleteByServerId(long versionId) {
        // The dvir is loaded before the delete, while its id and user can still be read.
        Dvir dvir = findByServerId(versionId);
        deleteDvirData(dvir);
        return super.deleteByServerId(versionId);
    }

    /**
     * dvirRefIndex is the batch position of the dvir's own operation. The signature and form
     * operations queued after it refer back to it.
     */
    private void appendMediaAndForms(List<ContentProviderOperation> operations, Dvir dvir, int dvirRefIndex) {
        Media signature = dvir.getSignature();
        if (signature != null) {
            dvirSignatureMediaDbHelper.collectSaveOperation(operations, signature, dvir.getId(), dvirRefIndex);
        }

        saveForms(operations, dvir, dvirRefIndex);
    }

    /**
     * Converts cursor data to dvir
     *
     * @param cursor the cursor
     * @return the new dvir model object
     */
    @Override
    public Dvir fromCursor(Cursor cursor) {
        Dvir dvir = new Dvir();
        fillModel(cursor, dvir);
        dvir.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));
        dvir.setAccountServerId(cursor.getLong(cursor.getColumnIndex("account_id")));
        // A NULL general_comments column leaves the model's default value in place.
        if (!cursor.isNull(cursor.getColumnIndex("general_comments"))) {
            dvir.setGeneralComments(cursor.getString(cursor.getColumnIndex("general_comments")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("condition"))) {
            // An unknown condition name becomes null.
            dvir.setCondition(EnumParser.valueOfOrDefault(DvirCondition.class, cursor.getString(cursor.getColumnIndex("condition")), null));
        }

        // Forms are loaded eagerly for each dvir and placed in a mutable list so they can be
        // edited later.
        dvir.setDvirForms(CollectionsKt.toMutableList((Collection) dvirFormDbHelper.getFormsByDvirId(dvir.getId())));

        Media signature = dvirSignatureMediaDbHelper.findByModelId(dvir.getId());
        dvir.setSignature(signature);

        String certifyMessage = cursor.getString(cursor.getColumnIndex("certify_message"));
        dvir.setCertifyMessage(certifyMessage);
        String location = cursor.getString(cursor.getColumnIndex("location"));
        dvir.setLocation(location);
        dvir.setOdometerKm(cursor.getDouble(cursor.getColumnIndex("odometer_km")));

        // An unknown or missing inspection type falls back to PRE_TRIP.
        InspectionType inspectionType = EnumParser.valueOfOrDefault(InspectionType.class, cursor.getString(cursor.getColumnIndex("inspection_type")), InspectionType.PRE_TRIP);
        dvir.setInspectionType(inspectionType);

        String inspectorTypeName = cursor.getString(cursor.getColumnIndex("inspector_type"));
        // This enum has no default: an unknown name throws IllegalArgumentException.
        dvir.setInspectorType(InspectorType.valueOf(inspectorTypeName));

        // Epoch milliseconds, the same unit written by toContentValues.
        dvir.setStartTime(new DateTime(cursor.getLong(cursor.getColumnIndex("start_time"))));

        // An unknown or missing status falls back to NOT_STARTED.
        DvirStatus status = EnumParser.valueOfOrDefault(DvirStatus.class, cursor.getString(cursor.getColumnIndex("status")), DvirStatus.NOT_STARTED);
        dvir.setStatus(status);

        // end_time is optional; it stays unset when the column is NULL.
        if (!cursor.isNull(cursor.getColumnIndex("end_time"))) {
            dvir.setEndTime(new DateTime(cursor.getLong(cursor.getColumnIndex("end_time"))));
        }

        return dvir;
    }

    /**
     * Nothing happens when no account matches the dvir's user. The result of the delete is not
     * checked.
     */
    private void deleteSignatureFile(Dvir dvir) {
        Account account = accountGeneral.findAccountByUserId(dvir.getUserServerId());
        if (account != null) {
            FileUtils fileUtil = FileUtils.INSTANCE;
            Context context = this.context;
            String accountName = account.name;

            File file = fileUtil.getDvirFile(context, dvir, accountName);
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    /**
     * Prepares content values for inserting into the db
     *
     * @param model the model
     * @return the content values for inserting
     */
    @Override
    public ContentValues toContentValues(Dvir model) {
        ContentValues cv = getBaseContentValues((IModel) model);
        cv.put("certify_message", model.getCertifyMessage());
        putValue(cv, "end_time", model.getEndTime());
        putValue(cv, "general_comments", model.getGeneralComments());
        putValue(cv, "inspection_type", model.getInspectionType());
        putValue(cv, "inspector_type", model.getInspectorType());
        cv.put("location", model.getLocation());
        cv.put("odometer_km", model.getOdometerKm());
        putValue(cv, "signature_filename", model.getSignature());
        // getStartTime() must not be null, or this throws.
        cv.put("start_time", model.getStartTime().getMillis());
        putValue(cv, "status", model.getStatus());
        cv.put("user_id", model.getUserServerId());
        cv.put("account_id", model.getAccountServerId());
        // The condition is stored by enum name. An explicit NULL makes an update clear a
        // previously stored condition.
        DvirCondition condition = model.getCondition();
        if (condition != null) {
            cv.put("condition", condition.name());
        } else {
            cv.putNull("condition");
        }
        return cv;
    }

    /**
     * Adds the operations to the array list
     *
     * @param operations the operation array to be used for persistent operations
     * @param dvir       the dvir
     */
    public void addInsertOperation(List<ContentProviderOperation> operations, Dvir dvir) {
        super.addInsertOperation(operations, dvir);
        // size() - 1 is the position of the dvir operation just queued; the form links
        // back-reference it.
        appendMediaAndForms(operations, dvir, operations.size() - 1);
    }

    /**
     * Adds the operations to the array list
     *
     * @param operations the operation array to be used for persistent operations
     * @param dvir       the dvir
     */
    public void addUpdateOperation(List<ContentProviderOperation> operations, Dvir dvir, boolean updateVersion, boolean markDirty) {
        super.addUpdateOperation(operations, dvir, updateVersion, markDirty);
        appendMediaAndForms(operations, dvir, operations.size() - 1);
    }

    /**
     * Deletes an item by the given id.
     *
     * @param id the id
     * @return the count of deleted items
     */
    @Override
    public int deleteById(long id) {
        // The dvir is loaded before the delete, while its id and user can still be read.
        Dvir dvir = findById(id);
        deleteDvirData(dvir);
        return super.deleteById(id);
    }

    /**
     * Queues form inserts, link inserts, and deletes for forms the dvir no longer has.
     * dvirInsertIndex is the batch position of the dvir's own operation.
     */
    private void saveForms(List<ContentProviderOperation> operations, Dvir dvir, int dvirInsertIndex) {
        List<DvirForm> existingForms = dvirFormDbHelper.getFormsByDvirId(dvir.getId());

        androidx.collection.LongSparseArray<DvirForm> formsToDelete = new androidx.collection.LongSparseArray<>(existingForms.size());
        for (DvirForm form : existingForms) {
            formsToDelete.put(form.getId(), form);
        }

        for (DvirForm newForm : dvir.getDvirForms()) {
            // Only unsaved forms that carry a server id are matched against stored forms. Adopting
            // the stored local id prevents a duplicate insert.
            if (newForm.getId() == 0 && newForm.getServerId() > 0L) {
                DvirForm existingForm = dvirFormDbHelper.findByServerId(newForm.getServerId());
                if (existingForm != null) {
                    newForm.setId(existingForm.getId());
                }
            }

            if (newForm.getId() == 0L) {
                newForm.setRestState(RestState.DIRTY);
                // The form is inserted in this batch, so its link's form id is filled by a back
                // reference; an unsaved dvir's id is also filled by a back reference.
                int formRef = dvirFormDbHelper.addInsertOperations(operations, newForm);

                if (dvir.getId() == 0L) {
                    insertFormLinkRef(operations, dvirInsertIndex, formRef);
                } else {
                    insertFormLinkToDvir(operations, dvir.getId(), formRef);
                }
            } else {
                formsToDelete.remove(newForm.getId());
                // An existing form on an unsaved dvir needs a new link row. For a saved dvir, an
                // existing link is assumed.
                if (dvir.getId() == 0L) {
                    insertFormLink(operations, dvirInsertIndex, newForm.getId());
                }
            }
        }

        int N = formsToDelete.size();
        for (int i = 0; i < N; i++) {
            long formId = formsToDelete.keyAt(i);
            // The form row and its link row for this dvir are both removed.
            operations.add(BaseDao.Companion.newDeleteOperation((dvirFormDbHelper.loadAuthority()), formId));
            deleteFormLink(operations, dvir.getId(), formId);
        }
    }

    private void deleteFormLink(List<ContentProviderOperation> operations, long dvirId, long formId) {
        String[] selectionArgs = {String.valueOf(dvirId), String.valueOf(formId)};
        ContentProviderOperation operation = ContentProviderOperation
                .newDelete(VtContract.DvirToDvirFormTable.getUri())
                .withSelection("dvir_id = ? AND dvir_form_id = ?", selectionArgs)
                .build();

        operations.add(operation);
    }

    /**
     * Link row whose dvir id comes from the dvir insert in this batch and whose form id is already
     * known.
     */
    private void insertFormLink(List<ContentProviderOperation> operations, int dvirInsertIndex, long formId) {
        ContentProviderOperation operation = ContentProviderOperation
                .newInsert(VtContract.DvirToDvirFormTable.getUri())
                .withValueBackReference("dvir_id", dvirInsertIndex)
                .withValue("dvir_form_id", formId)
                .build();

        operations.add(operation);
    }

    /**
     * Link row whose dvir id and form id both come from inserts earlier in this batch.
     */
    private void insertFormLinkRef(List<ContentProviderOperation> operations, int dvirInsertIndex, int linkIndex) {
        ContentProviderOperation operation = ContentProviderOperation
                .newInsert(VtContract.DvirToDvirFormTable.getUri())
                .withValueBackReference("dvir_id", dvirInsertIndex)
                .withValueBackReference("dvir_form_id", linkIndex)
                .build();

        operations.add(operation);
    }

    /**
     * Link row whose dvir id is already known and whose form id comes from an insert earlier in
     * this batch.
     */
    private void insertFormLinkToDvir(List<ContentProviderOperation> operations, long dvirId, int formIndex) {
        ContentProviderOperation operation = ContentProviderOperation
                .newInsert(VtContract.DvirToDvirFormTable.getUri())
                .withValue("dvir_id", dvirId)
                .withValueBackReference("dvir_form_id", formIndex)
                .build();

        operations.add(operation);
    }

    /**
     * Reads back a list of dvirs for the selected assets for the given user and time period
     *
     * @param assetIds     the asset ids
     * @param userServerId the user server id
     * @param start        the start time
     * @param end          the end time
     * @return returns a list of dvirs
     */
    public final List<Dvir> findByAssets(List<Long> assetIds, long userServerId, DateTime start, DateTime end) {
        // The dvirs are joined through their forms to filter by equipment. DISTINCT keeps one row
        // per dvir when several of its forms match. Asset ids are placed into the SQL text, not
        // bound as arguments. The start time range is half-open: [start, end).
        String selection =
                "SELECT DISTINCT dvir.*"
                        + " FROM dvir dvir INNER JOIN dvir_to_dvir_form dvirToDvirForm"
                        + " ON dvirToDvirForm.dvir_id == dvir._id"
                        + " INNER JOIN dvir_form dvirForm"
                        + " ON dvirForm._id == dvirToDvirForm.dvir_form_id"
                        + " WHERE dvir.rest_state !=? AND" // rest_state
                        + " dvir.start_time >=? AND" // start time
                        + " dvir.start_time <? AND" // end time
                        + " dvir.user_id ==? AND" // user ID
                        + " dvirForm.equipment_id in (" + TextUtils.join(",", assetIds) + ")";

        String[] selectionArgs = {
                RestState.DELETING.name(),
                String.valueOf(start.getMillis()),
                String.valueOf(end.getMillis()),
                String.valueOf(userServerId)
        };

        String sortOrder = "start_time DESC";

        // The raw query URI takes the selection as a complete SQL statement.
        Cursor cursor = getDoNotNotify().query(VtContract.DvirTable.getDvirJoinDvirFormsUri(), null, selection, selectionArgs, sortOrder);
        return readListAndClose(cursor);
    }

    /**
     * Reads back the certified dvirs of the given user and time period
     *
     * @return the list of dvirs
     */
    public final List<Dvir> findByUser(long userServerId, DateTime start, DateTime end) {
        // Only certified dvirs that are not being deleted are returned, with start times in the
        // half-open range [start, end).
        String selection = "user_id =? AND " +
                "rest_state !=? AND " +
                "start_time >=? AND " +
                "start_time <? AND " +
                "status=?";

        String[] selectionArgs = new String[]{
                String.valueOf(userServerId),
                RestState.DELETING.name(),
                String.valueOf(start.getMillis()),
                String.valueOf(end.getMillis()),
                DvirStatus.CERTIFIED.name()
        };
        String sortOrder = "start_time ASC";

        Cursor cursor = getDoNotNotify().query(VtContract.DvirTable.getDvirUri(), null, selection, selectionArgs, sortOrder);

        return readListAndClose(cursor);
    }
}
