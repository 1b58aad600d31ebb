/*
 * Background job that refreshes one asset's statuses from the server and returns the first status
 * in the response. It maps the local asset id to its server id through the repository's asset
 * provider, then fetches statuses with an asset-id query parameter. The fetched list is written
 * back through the repository before the result is returned.
 */
package com.solnonia.vtlib.util;

import android.accounts.Account;
import android.util.Log;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.impl.AssetStatus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

final class AssetStatusFetchTask implements Callable<com.google.common.base.Optional<AssetStatus>> {
    final Account account;
    final long assetId;
    final AssetStatusRepository repository;

    AssetStatusFetchTask(AssetStatusRepository assetStatusRepository, long assetId, Account account) {
        this.repository = assetStatusRepository;
        this.assetId = assetId;
        this.account = account;
    }

    @Override
    public final com.google.common.base.Optional<AssetStatus> call() {
        IModel model = AssetStatusRepository.getAssetDbHelper(this.repository).findById(Long.valueOf(this.assetId));
        // An asset with no server id (zero or negative) is never requested and gives an absent
        // result. So do a missing asset, a null or empty body, and any exception, which is only
        // logged.
        if (model != null && model.getServerId() > 0L) {
            Map params = MapsKt.mapOf(TuplesKt.to("asset-id", String.valueOf(model.getServerId())));
            try {
                List<AssetStatus> list = (List) AssetStatusRepository.getApiRequest(this.repository).fetchAll(this.account, params).getBody();
                if (list != null) {
                    AssetStatusRepository.applyStatuses(this.repository, list);
                    return com.google.common.base.Optional.fromNullable(kotlin.collections.CollectionsKt.firstOrNull(list));
                }
            } catch (Exception e) {
                Log.e(AssetStatusRepository.getTag(this.repository), "Error Retrieving Asset Status", e);
            }
        }
        return com.google.common.base.Optional.absent();
    }
}
