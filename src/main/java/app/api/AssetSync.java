/*
 * Fetches assets and rewrites each asset's history ids from DVIR form server ids into local DVIR
 * form ids. fetchFiltered runs the request, parses the list, then calls onModelsLoaded before
 * returning. That method resolves each id through the local form store and, when the form is
 * absent, through fetchLocalModel with the DVIR form template sync. A map shared across one batch
 * keeps repeated ids from being resolved twice.
 */
package app.api;

import android.accounts.Account;

import app.network.ApiClient;
import app.sync.DvirFormTemplateSync;

import com.google.gson.Gson;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AssetSync
        extends ApiService<IAsset>
{
    private final DvirFormProvider dvirFormDbHelper;
    private final DvirFormTemplateSync dvirFormTemplateSync;

    public AssetSync(String apiPath, ApiClient okHttpHelper, Gson gson, DvirFormProvider dvirFormDbHelper, DvirFormTemplateSync dvirFormTemplateSync) {
        super(okHttpHelper, apiPath, new ListConverter<>(Asset.class, gson));
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.dvirFormTemplateSync = dvirFormTemplateSync;
    }

    @Override
    protected void onModelsLoaded(List<IAsset> convertedValues, Account account) {
        // One cache per batch, keyed by server id with the local id as the value.
        LinkedHashMap<Long, Long> dvirFormIdMap = new LinkedHashMap<Long, Long>();
        for (IAsset asset : convertedValues) {
            List<Long> dvirFormIds = resolveDvirFormIds(asset.getHistoryIds(), dvirFormIdMap, account);
            // The resolved list is a separate new list built before the clear, so clearing the
            // asset's own list does not lose the ids being copied in.
            asset.getHistoryIds().clear();
            asset.getHistoryIds().addAll(dvirFormIds);
        }
    }

    @Override
    public ApiResponse<List<IAsset>> fetchFiltered(
            Account account,
            Map<String, String> queryStringParams) {
        Response response = getOkHttpHelper().executeCall(getOkHttpHelper().newCall(account, getApiRequestPath(), queryStringParams));
        // Models are rewritten before the ApiResponse is built, so callers only ever see local
        // history ids.
        List listResponseBody = (List)getConverter().parseResponse(response);
        onModelsLoaded((List<IAsset>)listResponseBody, account);
        return new ApiResponse<List<IAsset>>(response, (List<IAsset>)listResponseBody);
    }

    // Maps server ids to local ids; ids already resolved are cached in dvirFormIdMap.
    private final List<Long> resolveDvirFormIds(List<Long> historyIds, Map<Long, Long> dvirFormIdMap, Account account) {
        ArrayList<Long> dvirFormIds = new ArrayList<Long>();
        for (Long dvirFormId : historyIds) {
            Long localId = dvirFormIdMap.get(dvirFormId);
            if (localId == null) {
                DvirForm dvirForm = this.dvirFormDbHelper.findByServerId(dvirFormId);
                if (dvirForm == null) {
                    dvirForm = this.fetchLocalModel(account, this.dvirFormTemplateSync, this.dvirFormDbHelper, dvirFormId, new ModelChanges.Builder());
                }
                // An id that resolves neither locally nor remotely is dropped and not cached. For
                // example, ids [10, 11, 10], where 10 is stored locally as 3 and 11 is unknown,
                // become [3, 3].
                if (dvirForm == null) continue;
                dvirFormIdMap.put(dvirFormId, dvirForm.getId());
                dvirFormIds.add(dvirForm.getId());
                continue;
            }
            dvirFormIds.add((long)localId);
        }
        return dvirFormIds;
    }
}
