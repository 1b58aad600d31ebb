/*
 * Reads DVIR forms from the form table and builds batched write operations for them, including
 * their areas and media. Queries filter rows by sync state (rest_state), the is_template text
 * flag, whether server_id is set, and optionally user_id. Each row read also pulls its areas from
 * DvirAreaProvider; template rows also pull their media from DvirFormMediaDbHelper. On save, the
 * form's own operation is appended first. Its list index is then passed to the area and media
 * helpers, so their operations can refer back to a form row that may not have an id yet.
 * Subclasses choose whether the sync hooks target template or non-template forms.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.Model;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.BaseDao;

import java.util.List;

import org.joda.time.DateTime;

public class DvirFormProvider extends BaseDao<DvirForm> {

    /**
     * Used for both reading areas in fromCursor and building area operations on save.
     */
    private final DvirAreaProvider dvirAreaDbHelper;
    private final DvirFormMediaDbHelper dvirFormMediaDbHelper;

    public DvirFormProvider(Context context, DvirAreaProvider dvirAreaDbHelper, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
        super(context, VtContract.DvirFormTable.accessor.getUri(), VtContract.DvirFormTable.accessor.getColumns());
        this.dvirAreaDbHelper = dvirAreaDbHelper;
        this.dvirFormMediaDbHelper = dvirFormMediaDbHelper;
    }

    /**
     * Returns the single shared instance built in the static initializer, so any change a caller
     * makes to it is seen by every other caller.
     */
    public static final DvirForm getNoneForm() {
        return noneForm;
    }

    /**
     * Matches rows never sent to the server (server_id null) and still DIRTY. The user filter is
     * added only when userId is non-null and the table has a user_id column. The id is appended as
     * a long, so no quoting is involved.
     */
    public final List<DvirForm> getNewForms(Long userId, boolean isTemplate) {
        String[] selectionArgs = {RestState.DIRTY.name(), String.valueOf(isTemplate)};
        String selection;
        if (userId != null && hasColumns(new String[]{"user_id"})) {
            selection = "server_id is null and rest_state =? and is_template =? and user_id=" + userId.longValue();
        } else {
            selection = "server_id is null and rest_state =? and is_template =?";
        }
        Cursor cursor = getDoNotNotify().query(loadAuthority(), null, selection, selectionArgs, VtContract.TableColumns.defaultSortOrder.getSortOrder());
        return readListAndClose(cursor);
    }

    /**
     * Same filter as getNewForms, but for DIRTY rows that already have a server_id, ordered by _id
     * rather than the default sort.
     */
    public final List<DvirForm> getServerForms(Long userId, boolean isTemplate) {
        String[] selectionArgs = {RestState.DIRTY.name(), String.valueOf(isTemplate)};
        String selection;
        if (userId != null && hasColumns(new String[]{"user_id"})) {
            selection = "server_id is not null  and rest_state =? and is_template =? and user_id=" + userId.longValue();
        } else {
            selection = "server_id is not null  and rest_state =? and is_template =?";
        }
        Cursor cursor = getDoNotNotify().query(loadAuthority(), null, selection, selectionArgs, "_id");
        return readListAndClose(cursor);
    }

    /**
     * Matches DELETING rows whether or not they were ever sent to the server.
     */
    public final List<DvirForm> getDeletingForms(Long userId, boolean isTemplate) {
        String[] selectionArgs = {RestState.DELETING.name(), String.valueOf(isTemplate)};
        String selection;
        if (userId != null && hasColumns(new String[]{"user_id"})) {
            selection = "rest_state =? and is_template = ? and user_id=" + userId.longValue();
        } else {
            selection = "rest_state =? and is_template = ?";
        }
        Cursor cursor = getDoNotNotify().query(loadAuthority(), null, selection, selectionArgs, VtContract.TableColumns.defaultSortOrder.getSortOrder());
        return readListAndClose(cursor);
    }

    /**
     * Templates not marked DELETING and with no deleted_at timestamp, for every user, unsorted.
     */
    public final List<DvirForm> getActiveTemplates() {
        String[] selectionArgs = {RestState.DELETING.name(), String.valueOf(true)};
        Cursor cursor = getDoNotNotify().query(loadAuthority(), null, "rest_state!=? AND is_template=? AND deleted_at IS NULL", selectionArgs, null);
        return readListAndClose(cursor);
    }

    /**
     * Non-template forms of one user, skipping those marked DELETING; the id is bound as a string
     * argument here.
     */
    public final List<DvirForm> getUserForms(long userId) {
        String[] selectionArgs = {String.valueOf(userId), RestState.DELETING.name(), String.valueOf(false)};
        Cursor cursor = getDoNotNotify().query(loadAuthority(), null, "user_id=? AND rest_state!=? AND is_template=?", selectionArgs, null);
        return readListAndClose(cursor);
    }

    /**
     * The two arguments fill the placeholders in order: first rest_state, then dvir_id.
     */
    public final List<DvirForm> getFormsByDvirId(long dvirId) {
        String[] selectionArgs = {RestState.DELETING.name(), String.valueOf(dvirId)};
        Cursor cursor = getDoNotNotify().query(VtContract.DvirTable.accessor.getDvirJoinDvirFormsUri(), null, "SELECT a.* FROM dvir_form a INNER JOIN dvir_to_dvir_form b WHERE a._id = b.dvir_form_id AND a.rest_state != ? AND b.dvir_id = ?", selectionArgs, null);
        return readListAndClose(cursor);
    }

    /**
     * Looks only at templates, so a non-template form with the same name is never returned;
     * fromCursor uses this to link a form to its template.
     */
    public final DvirForm findByName(String formName) {
        String[] keys = new String[]{"name=?", "is_template=?"};
        String[] selectionArgs = new String[]{formName, String.valueOf(true)};
        Cursor cursor = getDoNotNotify().query(VtContract.DvirFormTable.accessor.getUri(), null, TextUtils.join(" and ", keys), selectionArgs, null);
        return readSingle(cursor);
    }

    /**
     * Returns 0 when no form with the given id is found.
     */
    public final long getEquipmentId(long formId) {
        // Stays 0 also when the query returns a null cursor.
        long equipmentId = 0;
        Cursor cursor = getDoNotNotify().query(loadAuthority(), new String[]{"equipment_id"}, "_id = ?", new String[]{Long.toString(formId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                equipmentId = cursor.getLong(0);
            }
            cursor.close();
        }
        return equipmentId;
    }

    /**
     * Delegates to addInsertOperations and drops the position it returns.
     */
    @Override
    public void addInsertOperation(List<ContentProviderOperation> operations, DvirForm dvirForm) {
        addInsertOperations(operations, dvirForm);
    }

    @Override
    public void addUpdateOperation(List<ContentProviderOperation> operations, DvirForm dvirForm, boolean isExisting, boolean isFrontendUpdateOnly) {
        super.addUpdateOperation(operations, dvirForm, isExisting, isFrontendUpdateOnly);
        // Index of the form's own update operation, which the super call has just appended at the
        // end of the list.
        int pos = operations.size() - 1;
        if (dvirForm.isTemplate()) {
            dvirFormMediaDbHelper.collectSaveOperations(operations, dvirForm.getMedia(), dvirForm.getId(), pos);
        }
        addAreaOperations(operations, dvirForm, pos);
    }

    /**
     * Returns the index of the form's insert operation. Example: with 3 operations already queued,
     * the insert lands at index 3, areas and media follow it and refer back to 3, and 3 is
     * returned.
     */
    public final int addInsertOperations(List<ContentProviderOperation> operations, DvirForm dvirForm) {
        super.addInsertOperation(operations, dvirForm);
        int pos = operations.size() - 1;
        addAreaOperations(operations, dvirForm, pos);
        if (dvirForm.isTemplate()) {
            dvirFormMediaDbHelper.collectSaveOperations(operations, dvirForm.getMedia(), dvirForm.getId(), pos);
        }
        return pos;
    }

    /**
     * Syncs the stored areas with the form's current areas. Stored areas are indexed by local id.
     * Each current area is matched, saved or inserted. Whatever stays in the index afterwards is
     * no longer on the form and gets a delete operation.
     */
    private final void addAreaOperations(List<ContentProviderOperation> operations, DvirForm dvirForm, int dvirFormInsertIndex) {
        List<DvirArea> areas = dvirAreaDbHelper.getAreasByForm(dvirForm);
        androidx.collection.LongSparseArray<DvirArea> mappedAreas = new androidx.collection.LongSparseArray<>(areas.size());
        for (DvirArea area : areas) {
            mappedAreas.put(area.getId(), area);
        }
        for (DvirArea area : dvirForm.getAreas()) {
            // For a form that is being inserted, getId is 0 here, which sends its new areas down
            // the back-reference path below.
            area.setDvirFormId(dvirForm.getId());
            // An area known only by server id is matched to a stored row, so it is updated rather
            // than inserted twice.
            if (area.getId() == 0L && area.getServerId() > 0) {
                Model existingArea = dvirAreaDbHelper.findExistingArea(area);
                if (existingArea != null) {
                    area.setId(existingArea.getId());
                }
            }
            if (area.getId() > 0) {
                // Passes the index of the most recently queued operation, which is the form's only
                // for the first area handled.
                dvirAreaDbHelper.savePoints(operations, area, operations.size() - 1);
                // Removing the id keeps this area out of the delete pass below.
                mappedAreas.remove(area.getId());
            } else {
                // New areas are marked DIRTY so the sync queries pick them up.
                area.setRestState(RestState.DIRTY);
                if (area.getDvirFormId() == 0L) {
                    // The form has no id yet, so the area insert refers back to the form's insert
                    // at dvirFormInsertIndex.
                    dvirAreaDbHelper.insertArea(operations, area, dvirFormInsertIndex);
                } else {
                    dvirAreaDbHelper.addInsertOperation(operations, area);
                }
            }
        }
        // Stored areas that are no longer part of the form get deleted
        int mappedAreasSize = mappedAreas.size();
        for (int index = 0; index < mappedAreasSize; index++) {
            long areaId = mappedAreas.keyAt(index);
            // Each delete targets the area's local id on the area provider's authority.
            operations.add(BaseDao.Companion.newDeleteOperation(dvirAreaDbHelper.loadAuthority(), areaId));
        }
    }

    /**
     * The id is a DVIR id: the new state is applied to every form linked to that DVIR through
     * dvir_to_dvir_form.
     */
    public final void updateRestState(long dvirId, RestState restState) {
        ContentValues values = new ContentValues();
        values.put("rest_state", restState.name());
        String[] selectionArgs = {String.valueOf(dvirId)};
        getDoNotNotify().update(VtContract.DvirFormTable.accessor.getUri(), values, "_id IN ( SELECT dvir_form_id FROM dvir_to_dvir_form WHERE dvir_id =?)", selectionArgs);
    }

    @Override
    public DvirForm fromCursor(Cursor cursor) {
        DvirForm dvFrom = new DvirForm();
        fillModel(cursor, dvFrom);
        dvFrom.setAccountServerId(cursor.getLong(cursor.getColumnIndex("account_id")));
        dvFrom.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        dvFrom.setName(name);
        // is_template is stored as text; anything other than "true" (ignoring case) reads as
        // false.
        dvFrom.setTemplate(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_template"))));
        dvFrom.setAreas(dvirAreaDbHelper.getAreasByForm(dvFrom));
        if (!dvFrom.isTemplate()) {
            // If no template has this name, templateId is left unset.
            DvirForm dvirFormDbTemplate = findByName(dvFrom.getName());
            if (dvirFormDbTemplate != null) {
                dvFrom.setTemplateId(dvirFormDbTemplate.getServerId());
            }
            dvFrom.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_id")));
            dvFrom.setEquipmentId(Long.valueOf(cursor.getLong(cursor.getColumnIndex("equipment_id"))));
        } else {
            dvFrom.setMedia(dvirFormMediaDbHelper.findAllByModelId(dvFrom.getId()));
            // When deleted_at is NULL, deletedAt stays unset; otherwise the stored value is read
            // as epoch milliseconds.
            if (!cursor.isNull(cursor.getColumnIndex("deleted_at"))) {
                long dateTime = cursor.getLong(cursor.getColumnIndex("deleted_at"));
                dvFrom.setDeletedAt(new DateTime(dateTime));
            }
        }
        if (dvFrom.isTemplate()) {
            dvFrom.setMedia(dvirFormMediaDbHelper.findAllByModelId(dvFrom.getId()));
        }
        return dvFrom;
    }

    @Override
    public ContentValues toContentValues(DvirForm dvirForm) {
        ContentValues values = getBaseContentValues(dvirForm);
        values.put("account_id", dvirForm.getAccountServerId());
        values.put("name", dvirForm.getName());
        values.put("description", dvirForm.getDescription());
        values.put("is_template", String.valueOf(dvirForm.isTemplate()));
        DateTime dateTime = dvirForm.getDeletedAt();
        putValue(values, "deleted_at", dateTime);
        if (!dvirForm.isTemplate()) {
            values.put("user_id", dvirForm.getUserServerId());
            values.put("equipment_id", dvirForm.getEquipmentId());
        }
        return values;
    }

    /**
     * Exposes getNoneForm through the companion2 instance; its private constructor means
     * companion2 is the only instance.
     */
    public static final class Companion {
        private Companion() {
            super();
        }

        public final DvirForm getNoneForm() {
            return DvirFormProvider.getNoneForm();
        }
    }

    public static final Companion companion2 = new Companion();
    private static final DvirForm noneForm;

    static  {
        // The placeholder has only its name set; every other field keeps the DvirForm defaults.
        DvirForm dvirForm = new DvirForm();
        dvirForm.setName("None");
        noneForm = dvirForm;
    }
}
