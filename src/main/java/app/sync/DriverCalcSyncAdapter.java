/*
 * Syncs driver calc records for an account. The server query is limited to a window of
 * driver-history event times, and server records are matched to local ones by server id or else by
 * driver history. Uploads skip calcs whose linked driver history has not reached the server yet.
 * Every requestSync call, across all instances, runs under one static lock, and the companion
 * exposes that lock so other code can hold it too.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;

import app.api.DriverCalcSync;
import app.request.ServerRequest;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.DateTimeParser;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public final class DriverCalcSyncAdapter extends ModelSyncAdapter<IDriverCalc> {
	private final DriverCalcDbHelper driverCalcDbHelper;
	private final DriverHistoryDao driverHistoryDbHelper;
	/**
	 * The lock is static, so every instance shares it; requestSync holds it for the whole base
	 * sync.
	 */
	private static final Object lock = new Object();

	public DriverCalcSyncAdapter(Context context, AccountStore accountGeneral, HosAccountProperties accountPropertyUtil,
	                             DriverCalcSync driverCalcApiRequest, DriverCalcDbHelper driverCalcDbHelper,
	                             DriverHistoryDao driverHistoryDbHelper, RequestMetricProvider requestMetricDbHelper) {
		super(context, accountGeneral, accountPropertyUtil, SyncObjectType.DRIVER_CALC, driverCalcApiRequest, driverCalcDbHelper, requestMetricDbHelper);
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverCalcApiRequest, "driverCalcApiRequest");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverCalcDbHelper, "driverCalcDbHelper");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverHistoryDbHelper, "driverHistoryDbHelper");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
		this.driverCalcDbHelper = driverCalcDbHelper;
		this.driverHistoryDbHelper = driverHistoryDbHelper;
	}

	@Override
	protected List<IDriverCalc> getChangedModels(Account account) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		long userId = this.getAccountGeneral().getUserId(account);
		// Starts from the helper's getDirtyNew list for the user and filters it. The calc's
		// getDuration() value is used as the driver history id. A calc is dropped only when that
		// history exists and its server id is still 0; a calc with no history found is kept.
		// Example: a history with server id 0 is skipped, while a history with server id 42, or
		// none at all, is kept.
		Iterable calcs = this.driverCalcDbHelper.getDirtyNew(Long.valueOf(userId));
		ArrayList result = new ArrayList();

		for (Object item : calcs) {
			IDriverCalc calc = (IDriverCalc)item;
			IDriverHistory history = this.driverHistoryDbHelper.findById(Long.valueOf(calc.getDuration()));
			// calcs whose driver history has no server id yet are skipped
			boolean cond = false;
			if (history != null && history.getServerId() == 0L) {
				cond = true;
			}

			if (!cond) {
				result.add(item);
			}
		}

		return result;
	}

	@Override
	protected DateTime getDataRetentionDate(Account account) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		int dataRetentionDays = this.getAccountPropertyUtil().getHosSyncDays();

		// The cutoff is midnight today minus the HOS sync days. With 7 days, any time on day 10
		// gives midnight of day 3; with 0 days it gives today's midnight.
		DateTime time = DateTime.now().withTimeAtStartOfDay().minusDays(dataRetentionDays);
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(time, "DateTime.now().withTimeA…usDays(dataRetentionDays)");
		return time;
	}

	@Override
	protected void addSyncQueryParams(Account account, Map<String, String> queryStringParams, ServerRequestType type) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(queryStringParams, "queryStringParams");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
		// The lower bound is the retention date and the upper bound is one minute past now. Both
		// are printed in ISO UTC form with milliseconds, so records stamped in the last moments
		// still fall inside the range.
		String eventTime = DateTimeParser.isoDateTimeMillisZuluFormat.print(this.getDataRetentionDate(account));
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) eventTime, "DateParser.iso8601F.prin…taRetentionDate(account))");
		queryStringParams.put("driver-history.from-event-time", eventTime);
		eventTime = DateTimeParser.isoDateTimeMillisZuluFormat.print(DateTime.now().plusMinutes(1));
		kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull((Object) eventTime, "DateParser.iso8601F.prin…ime.now().plusMinutes(1))");
		queryStringParams.put("driver-history.to-event-time", eventTime);
		super.addSyncQueryParams(account, queryStringParams, type);
	}

	@Override
	protected IDriverCalc findLocalModel(IDriverCalc serverModel) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
		IDriverCalc calc = this.findByServerId(serverModel.getServerId());
		// Matches by server id first. When no local calc has that server id, it falls back to the
		// local calc linked to the same driver history (the getDuration() value); this fallback
		// can also return null.
		return calc != null?calc:this.driverCalcDbHelper.findByDriverHistoryId(serverModel.getDuration());
	}

	@Override
	public void requestSync(Account account, ServerRequest reqParams) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(reqParams, "reqParams");
		// Holding the static lock serializes the base sync across all adapter instances.
		synchronized(lock) {
			super.requestSync(account, reqParams);
		}
	}

	public static final DriverCalcSyncAdapter.Companion companion = new DriverCalcSyncAdapter.Companion(null);
	public static final class Companion {
		/**
		 * Returns the same static lock that requestSync holds, so outside code can serialize with
		 * syncs.
		 */
		public final Object getLock() {
			return lock;
		}

		private Companion() {

		}

		public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
			this();
		}
	}
}
