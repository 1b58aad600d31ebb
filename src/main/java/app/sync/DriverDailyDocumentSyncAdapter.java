/*
 * Syncs driver daily documents using the shared ModelSyncAdapter flow, changing only the retention
 * cutoff. The cutoff is computed the same way as for driver calcs, from the account's HOS sync
 * days, so both adapters return the same cutoff for the same account and day.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;

import app.api.DailyDocumentSync;
import app.request.SyncObjectType;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import org.joda.time.DateTime;

public final class DriverDailyDocumentSyncAdapter extends ModelSyncAdapter<DriverDailyDocument> {

	public DriverDailyDocumentSyncAdapter(Context context, AccountStore accountGeneral,
	                                      HosAccountProperties accountPropertyUtil,
	                                      DailyDocumentSync driverDailyDocumentApiRequest,
	                                      DriverDailyDocumentProvider driverDailyDocumentDbHelper, RequestMetricProvider requestMetricDbHelper) {
		super(context, accountGeneral, accountPropertyUtil, SyncObjectType.DRIVER_DAILY_DOCUMENT,
			driverDailyDocumentApiRequest, driverDailyDocumentDbHelper, requestMetricDbHelper);
		// These checks run after the base constructor has already received the same arguments.
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverDailyDocumentApiRequest, "driverDailyDocumentApiRequest");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverDailyDocumentDbHelper, "driverDailyDocumentDbHelper");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
	}

	@Override
	protected DateTime getDataRetentionDate(Account account) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		int dataRetentionDays = this.getAccountPropertyUtil().getHosSyncDays();

        // Midnight today minus the sync days. For example, 3 days at any hour of day 10 gives
        // midnight of day 7.
        DateTime time = DateTime.now().withTimeAtStartOfDay().minusDays(dataRetentionDays);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(time, "DateTime.now().withTimeA…usDays(dataRetentionDays)");
		return time;
	}
}
