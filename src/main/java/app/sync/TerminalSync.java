/*
 * Syncs terminals through ModelSyncAdapter with incremental sync turned off, USER registered as an
 * extra sync type, and the epoch as retention date. Deleted records are requested through
 * from-deleted-at=* for full syncs and for every by-id fetch. A model the server reports as
 * deleted is fed back through the superclass onModelsFetched, like any other fetched model.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;

import app.api.TerminalApi;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class TerminalSync extends ModelSyncAdapter<Terminal> {

    public TerminalSync(Context context, AccountStore accountGeneral, HosAccountProperties accountPropertyUtil, TerminalApi terminalApiRequest, TerminalProvider terminalDbHelper, RequestMetricProvider requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.TERMINAL, terminalApiRequest, terminalDbHelper, requestMetricDbHelper);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        Intrinsics.checkParameterIsNotNull(terminalApiRequest, "terminalApiRequest");
        Intrinsics.checkParameterIsNotNull(terminalDbHelper, "terminalDbHelper");
        Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
        registerSyncType(SyncObjectType.USER);
        setIncrementalSync(false);
    }

    @Override
    protected DateTime getDataRetentionDate(Account account) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        return new DateTime(0);
    }

    @Override
    protected void onModelDeleted(Account account, Terminal serverModel, ModelChanges.Builder<Terminal> updateBuilder) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
        Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // The deleted model is not removed here; it is wrapped in a one-element list and given the
        // same handling as a fetched model.
        super.onModelsFetched(account, CollectionsKt.listOf(serverModel), updateBuilder);
    }

    @Override
    public List<Terminal> fetchModelsById(Account account, List<Long> modelIds, ModelChanges.Builder<Terminal> updateBuilder) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(modelIds, "modelIds");
        Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // addSyncQueryParams is not used here, so the map holds only this one entry whatever the
        // request type.
        HashMap hashMap = new HashMap();
        hashMap.put("from-deleted-at", "*");
        List fetched = (List) getApiRequest().fetchByIds(account, hashMap, modelIds).getBody();
        // A null response body becomes an empty list, so onModelsFetched always runs and the
        // caller never receives null.
        List<Terminal> models = fetched == null ? CollectionsKt.emptyList() : fetched;
        onModelsFetched(account, models, updateBuilder);
        return models;
    }

    @Override
    protected void addSyncQueryParams(Account account, Map<String, String> queryStringParams, ServerRequestType type) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(queryStringParams, "queryStringParams");
        Intrinsics.checkParameterIsNotNull(type, "type");
        // This is put before the superclass adds its parameters, the reverse of the DVIR form
        // template adapter. Any from-deleted-at value the base method writes therefore replaces
        // this one.
        if (type == ServerRequestType.FULL_SYNC) {
            queryStringParams.put("from-deleted-at", "*");
        }
        super.addSyncQueryParams(account, queryStringParams, type);
    }
}
