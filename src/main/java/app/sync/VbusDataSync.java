/*
 * Syncs VbusData through ModelSyncAdapter, but fetching by time is replaced with a step that
 * returns nothing and never contacts the server. The retention cutoff is fixed at one hour before
 * local midnight today and is not read from account settings.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;

import app.api.VbusDataApi;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class VbusDataSync extends ModelSyncAdapter<VbusData> {

    public VbusDataSync(Context context, AccountStore accountGeneral, HosAccountProperties accountPropertyUtil, VbusDataApi vbusDataApiRequest, VbusDataProvider vbusDataDbHelper, RequestMetricProvider requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.VBUS_DATA, vbusDataApiRequest, vbusDataDbHelper, requestMetricDbHelper);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        Intrinsics.checkParameterIsNotNull(vbusDataApiRequest, "vbusDataApiRequest");
        Intrinsics.checkParameterIsNotNull(vbusDataDbHelper, "vbusDataDbHelper");
        Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
    }

    @Override
    protected List<VbusData> fetchModelsSince(Account account, ServerRequestType requestType, ModelChanges.Builder<VbusData> updateBuilder) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        Intrinsics.checkParameterIsNotNull(requestType, "requestType");
        Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // Returns Kotlin's empty list. The account, request type and builder are null-checked but
        // otherwise unused, so this step adds no changes to the builder.
        return CollectionsKt.emptyList();
    }

    @Override
    protected DateTime getDataRetentionDate(Account account) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        // A fixed one-hour period, unlike the ELD malfunction adapter, which reads its day count
        // from account properties.
        Duration standardHours = Duration.standardHours(1);
        // Worked example: at 14:20 local midnight today is 00:00, and subtracting one hour gives
        // 23:00 yesterday. The Duration is subtracted as exact milliseconds, so across a
        // daylight-saving change the local clock time can differ.
        DateTime minus = DateTime.now().withTimeAtStartOfDay().minus(standardHours);
        Intrinsics.checkExpressionValueIsNotNull(minus, "DateTime.now().withTimeA\u2026inus(dataRetentionPeriod)");
        return minus;
    }
}
