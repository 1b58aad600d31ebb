/*
 * Syncs ELD malfunction records through ModelSyncAdapter with its default behaviour. The only
 * change is the retention cutoff, which is taken from the account's configured HOS sync day count.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;

import app.request.SyncObjectType;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class EldMalfunctionSync extends ModelSyncAdapter<EldMalfunction> {

    public EldMalfunctionSync(Context context, AccountStore accountGeneral, HosAccountProperties accountPropertyUtil, app.api.EldMalfunctionSync eldMalfunctionApiRequest, EldMalfunctionDao eldMalfunctionDbHelper, RequestMetricProvider requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.ELD_MALFUNCTION, eldMalfunctionApiRequest, eldMalfunctionDbHelper, requestMetricDbHelper);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        Intrinsics.checkParameterIsNotNull(eldMalfunctionApiRequest, "eldMalfunctionApiRequest");
        Intrinsics.checkParameterIsNotNull(eldMalfunctionDbHelper, "eldMalfunctionDbHelper");
        Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
    }

    @Override
    protected DateTime getDataRetentionDate(Account account) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        // The day count is read on every call, so a changed setting takes effect the next time the
        // cutoff is computed.
        int hosSyncDays = getAccountPropertyUtil().getHosSyncDays();
        // Counts whole days back from local midnight today, not from the current time. For
        // example, with 8 days at 15:30, the cutoff is 00:00 eight days earlier, whatever the time
        // of day.
        DateTime minusDays = DateTime.now().withTimeAtStartOfDay().minusDays(hosSyncDays);
        // Kotlin null check on the Joda result; it throws instead of returning null.
        Intrinsics.checkExpressionValueIsNotNull(minusDays, "DateTime.now().withTimeA\u2026usDays(dataRetentionDays)");
        return minusDays;
    }
}
