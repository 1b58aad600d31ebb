/*
 * Syncs DVIR form templates through the shared ModelSyncAdapter pipeline, and every server request
 * it builds carries the query parameter is-template=true. The constructor switches incremental
 * sync off. Full syncs and by-id fetches also send from-deleted-at=*. A model the server reports
 * as deleted is fed back through the superclass onModelsFetched, the same path as any other
 * fetched model. The retention date is the epoch.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;

import app.api.DvirFormSync;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dvir.TemplateDvirFormProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class DvirFormTemplateSync extends ModelSyncAdapter<DvirForm> {

    /**
     * Held in a field so that addSyncQueryParams and fetchModelsById always send the flag under
     * the same key.
     */
    private final String templateFlagKey;

    public DvirFormTemplateSync(Context context, AccountStore accountGeneral, HosAccountProperties accountPropertyUtil, DvirFormSync dvirFormApiRequest, TemplateDvirFormProvider dvirFormTemplateDbHelper, RequestMetricProvider requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.DVIR_FORM_TEMPLATE, dvirFormApiRequest, dvirFormTemplateDbHelper, requestMetricDbHelper);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        Intrinsics.checkParameterIsNotNull(dvirFormApiRequest, "dvirFormApiRequest");
        Intrinsics.checkParameterIsNotNull(dvirFormTemplateDbHelper, "dvirFormTemplateDbHelper");
        Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
        this.templateFlagKey = "is-template";
        setIncrementalSync(false);
    }

    @Override
    protected void onModelDeleted(Account account, DvirForm serverModel, ModelChanges.Builder<DvirForm> updateBuilder) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
        Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // The deleted model is not removed here; it is wrapped in a one-element list and given the
        // same handling as a fetched model.
        super.onModelsFetched(account, CollectionsKt.listOf(serverModel), updateBuilder);
    }

    @Override
    protected void addSyncQueryParams(Account account, Map<String, String> queryStringParams, ServerRequestType type) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(queryStringParams, "queryStringParams");
        Intrinsics.checkParameterIsNotNull(type, "type");
        super.addSyncQueryParams(account, queryStringParams, type);
        // This is added after the base parameters, so Map.put replaces any value the superclass
        // may have written under the same key.
        queryStringParams.put(this.templateFlagKey, "true");
        // Only a full sync asks for deleted records here; other request types get no
        // from-deleted-at entry from this method.
        if (type == ServerRequestType.FULL_SYNC) {
            queryStringParams.put("from-deleted-at", "*");
        }
    }

    @Override
    public List<DvirForm> fetchModelsById(Account account, List<Long> modelIds, ModelChanges.Builder<DvirForm> updateBuilder) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(modelIds, "modelIds");
        Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // Builds its own map instead of calling addSyncQueryParams, so by-id fetches carry both
        // the template flag and from-deleted-at whatever the request type, and no base parameters.
        HashMap hashMap = new HashMap();
        hashMap.put(this.templateFlagKey, "true");
        hashMap.put("from-deleted-at", "*");
        List<DvirForm> fetched = (List) getApiRequest().fetchByIds(account, hashMap, modelIds).getBody();
        // A null response body is treated as no models, so onModelsFetched still runs with an
        // empty list and the caller never receives null.
        List<DvirForm> models = fetched == null ? CollectionsKt.emptyList() : fetched;
        onModelsFetched(account, models, updateBuilder);
        return models;
    }

    @Override
    protected DateTime getDataRetentionDate(Account account) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        // The epoch (millisecond 0) lies before any real record timestamp.
        return new DateTime(0);
    }
}
