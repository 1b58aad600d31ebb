/*
 * Keeps locally stored asset statuses in step with the server. fetchStatus runs an
 * AssetStatusFetchTask on the RxJava io scheduler. That task calls back into the static accessors
 * here to reach the asset provider, API request and log tag. It then hands the fetched list to
 * syncStatuses, which inserts or updates rows in one content-provider batch. Only the latest fetch
 * stays subscribed, because each call disposes the previous subscription.
 */
package com.solnonia.vtlib.util;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import app.api.AssetStatusSync;

import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AssetStatusRepository {
    private final AssetProvider assetDbHelper;
    private final AssetStatusDbHelper assetStatusDbHelper;
    private final AssetStatusSync assetStatusApiRequest;
    private final ContentResolver contentResolver;
    private io.reactivex.disposables.Disposable subscription;
    private final String tag;

    public AssetStatusRepository(Context context, AssetProvider assetProvider, AssetStatusDbHelper assetStatusDbHelper, AssetStatusSync assetStatusSync) {
        this.assetDbHelper = assetProvider;
        this.assetStatusDbHelper = assetStatusDbHelper;
        this.assetStatusApiRequest = assetStatusSync;
        this.tag = AssetStatusRepository.class.getSimpleName();
        ContentResolver contentResolver = context.getContentResolver();
        this.contentResolver = contentResolver;
    }

    public static final void applyStatuses(AssetStatusRepository repository, List list) {
        repository.syncStatuses(list);
    }

    public static final AssetStatusSync getApiRequest(AssetStatusRepository repository) {
        return repository.assetStatusApiRequest;
    }

    public static final String getTag(AssetStatusRepository repository) {
        return repository.tag;
    }

    public static final AssetProvider getAssetDbHelper(AssetStatusRepository repository) {
        return repository.assetDbHelper;
    }

    /**
     * Fills in Kotlin default arguments: when bit 4 of mask is set, the callback becomes null and
     * the fetch runs with no listener.
     */
    public static void fetchStatus$default(AssetStatusRepository repository, Account account, long assetId, Function1 callback, int mask, Object unused) {
        if ((mask & 4) != 0) {
            callback = null;
        }
        repository.fetchStatus(account, assetId, callback);
    }

    /**
     * Disposing the prior subscription first means a slower earlier fetch can no longer reach its
     * callback. There is no observeOn, so the callback runs on an io scheduler thread, not the
     * main thread. Callers that touch views have to switch threads themselves.
     */
    public final void fetchStatus(Account account, long assetId, Function1<? super com.google.common.base.Optional<AssetStatus>, Unit> callback) {
        io.reactivex.disposables.Disposable previous = this.subscription;
        if (previous != null) {
            previous.dispose();
        }
        io.reactivex.Observable source = io.reactivex.Observable.fromCallable(new AssetStatusFetchTask(this, assetId, account)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        this.subscription = callback == null ? source.subscribe() : source.subscribe(new FunctionConsumer(callback));
    }

    private final void syncStatuses(List<AssetStatus> list) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>(list.size());
        for (AssetStatus assetStatus : list) {
            AssetStatus existing = this.assetStatusDbHelper.findByAssetAndServerId(assetStatus.getVehicleAssetId(), assetStatus.getServerId());
            if (existing == null) {
                this.assetStatusDbHelper.addInsertOperation(operations, assetStatus);
            } else if (assetStatus.getEventTime().compareTo(existing.getEventTime()) > 0) {
                assetStatus.setId(existing.getId());
                this.assetStatusDbHelper.addUpdateOperation(operations, assetStatus);
            }
        }
        BatchUtils.Companion.applyBatch(this.contentResolver, operations);
    }

    /**
     * A null asset id returns null without querying the database.
     */
    public final AssetStatus getAssetStatus(Long l) {
        if (l == null) {
            return null;
        }
        return this.assetStatusDbHelper.findByAssetId(l.longValue());
    }
}
