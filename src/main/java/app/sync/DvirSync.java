/*
 * Syncs DVIRs through ModelSyncAdapter and holds back a new DVIR until each of its attached forms
 * has a stored record with a nonzero server id. getChangedModels filters the user's dirty new
 * DVIRs by looking up every attached form in the non-template form store. pushNewModels runs the
 * base push first and then works through the failed-sync records for the DVIR owner type. A failed
 * record whose DVIR still exists is passed to the API's retryUpload, and a record whose DVIR is
 * gone is deleted.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;

import app.request.SyncObjectType;

import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.FailedResourceSync;
import com.solnonia.vtlib.model.impl.ResourceOwner;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dvir.DvirProvider;
import com.solnonia.vtlib.provider.dvir.NonTemplateDvirFormProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DvirSync extends ModelSyncAdapter<Dvir> {

    /**
     * Kept alongside the base adapter's copy because retryUpload is called on this specific API
     * type.
     */
    private final app.api.DvirSync dvirApiRequest;
    private final DvirProvider dvirDbHelper;
    /**
     * Used only to look up the stored record of each form attached to a DVIR when deciding whether
     * that DVIR is ready.
     */
    private final NonTemplateDvirFormProvider dvirFormRecordDbHelper;
    /**
     * Source of the failed-upload records that pushNewModels retries or discards.
     */
    private final FailedResourceSyncDao failedResourceSyncDbHelper;

    public DvirSync(Context context, AccountStore accountGeneral, HosAccountProperties accountPropertyUtil, app.api.DvirSync dvirApiRequest, DvirProvider dvirDbHelper, NonTemplateDvirFormProvider dvirFormRecordDbHelper, RequestMetricProvider requestMetricDbHelper, FailedResourceSyncDao failedResourceSyncDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.DVIR, dvirApiRequest, dvirDbHelper, requestMetricDbHelper);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        Intrinsics.checkParameterIsNotNull(dvirApiRequest, "dvirApiRequest");
        Intrinsics.checkParameterIsNotNull(dvirDbHelper, "dvirDbHelper");
        Intrinsics.checkParameterIsNotNull(dvirFormRecordDbHelper, "dvirFormRecordDbHelper");
        Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
        Intrinsics.checkParameterIsNotNull(failedResourceSyncDbHelper, "failedResourceSyncDbHelper");
        this.dvirApiRequest = dvirApiRequest;
        this.dvirDbHelper = dvirDbHelper;
        this.dvirFormRecordDbHelper = dvirFormRecordDbHelper;
        this.failedResourceSyncDbHelper = failedResourceSyncDbHelper;
    }

    @Override
    protected List<Dvir> getChangedModels(Account account) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        long userId = getAccountGeneral().getUserId(account);
        // The candidates are only the DVIRs the store reports as dirty and new for this account's
        // user id.
        List<Dvir> dirtyNew = this.dvirDbHelper.getDirtyNew(Long.valueOf(userId));
        ArrayList readyDvirs = new ArrayList();
        for (Dvir dvir : dirtyNew) {
            Iterable<DvirForm> dvirForms = dvir.getDvirForms();
            // Sized to the form count, or 10 when the iterable has no known size. Each entry is
            // the stored form for that id, or null when findById finds none.
            ArrayList formRecords = new ArrayList(CollectionsKt.collectionSizeOrDefault(dvirForms, 10));
            Iterator<DvirForm> it = dvirForms.iterator();
            while (it.hasNext()) {
                formRecords.add(this.dvirFormRecordDbHelper.findById(Long.valueOf(it.next().getId())));
            }
            // A DVIR is only pushed once every one of its form records exists and has a server id
            boolean allFormsSynced = true;
            // An empty form list skips the check and leaves allFormsSynced true, so a DVIR with no
            // attached forms is always ready.
            if (!formRecords.isEmpty()) {
                Iterator formIterator = formRecords.iterator();
                while (true) {
                    if (!formIterator.hasNext()) {
                        break;
                    }
                    DvirForm dvirForm = (DvirForm) formIterator.next();
                    // A missing record or a server id of 0 is enough to hold the whole DVIR back.
                    // For example, forms with server ids 14 and 0 leave the DVIR out of this pass,
                    // and it is checked again on the next call.
                    if (dvirForm == null || dvirForm.getServerId() == 0) {
                        allFormsSynced = false;
                        break;
                    }
                }
            }
            if (allFormsSynced) {
                readyDvirs.add(dvir);
            }
        }
        return readyDvirs;
    }

    @Override
    protected void pushNewModels(Account account, ModelChanges.Builder<Dvir> updateBuilder) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // The normal push of changed DVIRs runs first, and the retries of recorded failures follow
        // in the same call.
        super.pushNewModels(account, updateBuilder);
        Iterator<FailedResourceSync> it = this.failedResourceSyncDbHelper.findByObjectType(ResourceOwner.DVIR).iterator();
        while (it.hasNext()) {
            FailedResourceSync failedSync = it.next();
            Dvir dvir = this.dvirDbHelper.findById(Long.valueOf(failedSync.getObjectId()));
            // A record whose DVIR no longer exists locally cannot be retried, so it is deleted and
            // not looked up again on later pushes.
            if (dvir != null) {
                this.dvirApiRequest.retryUpload(account, failedSync, dvir);
            } else {
                this.failedResourceSyncDbHelper.deleteById(failedSync.getId());
            }
        }
    }
}
