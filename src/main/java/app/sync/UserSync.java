/*
 * Syncs users through ModelSyncAdapter with incremental sync turned off, DRIVER_DAILY registered
 * as an extra sync type, and the epoch as retention date. A model the server reports as deleted is
 * fed back through the superclass onModelsFetched as a one-element list. requestSync wraps the
 * base sync, so any Exception it throws is reported and logged instead of reaching the caller.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import app.api.UserApi;
import app.crash.ErrorLogger;
import app.request.ServerRequest;
import app.request.SyncObjectType;

import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class UserSync extends ModelSyncAdapter<User> {

    /**
     * The class's simple name, used only as the log tag for the error written in requestSync.
     */
    private final String logTag;

    public UserSync(Context context, AccountStore accountGeneral, HosAccountProperties accountPropertyUtil, UserApi userApiRequest, UserProvider userDbHelper, RequestMetricProvider requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.USER, userApiRequest, userDbHelper, requestMetricDbHelper);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        Intrinsics.checkParameterIsNotNull(userApiRequest, "userApiRequest");
        Intrinsics.checkParameterIsNotNull(userDbHelper, "userDbHelper");
        Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
        this.logTag = UserSync.class.getSimpleName();
        registerSyncType(SyncObjectType.DRIVER_DAILY);
        setIncrementalSync(false);
    }

    @Override
    protected void onModelDeleted(Account account, User serverModel, ModelChanges.Builder<User> updateBuilder) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
        Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // The deleted model is not removed here; it goes through the same handling as a fetched
        // model.
        super.onModelsFetched(account, CollectionsKt.listOf(serverModel), updateBuilder);
    }

    @Override
    protected DateTime getDataRetentionDate(Account account) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        return new DateTime(0);
    }

    @Override
    public void requestSync(Account account, ServerRequest reqParams) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(reqParams, "reqParams");
        // Only Exception and its subclasses are caught. An Error thrown during the sync still
        // reaches the caller.
        try {
            super.requestSync(account, reqParams);
        } catch (Exception e) {
            // The error is reported to the crash logger first and then also written to logcat
            // under the class tag.
            ErrorLogger.INSTANCE.logThrowable(e);
            Log.e(this.logTag, "Unknown Exception Occurred", e);
        }
    }
}
