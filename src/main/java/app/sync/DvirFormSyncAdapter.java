/*
 * Syncs DVIR form records that are not templates, using the shared ModelSyncAdapter flow. Every
 * sync request it builds carries is-template=false before the base parameters are added. The DVIR
 * type is registered alongside its own record type.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;

import app.api.DvirFormSync;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dvir.NonTemplateDvirFormProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.Map;

public final class DvirFormSyncAdapter extends ModelSyncAdapter<DvirForm> {
	public DvirFormSyncAdapter(Context context, AccountStore accountGeneral, HosAccountProperties accountPropertyUtil,
	                           DvirFormSync dvirFormApiRequest, NonTemplateDvirFormProvider dvirFormRecordDbHelper,
	                           RequestMetricProvider requestMetricDbHelper) {
		super(context, accountGeneral, accountPropertyUtil, SyncObjectType.DVIR_FORM_RECORD, dvirFormApiRequest,
			dvirFormRecordDbHelper, requestMetricDbHelper);
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dvirFormApiRequest, "dvirFormApiRequest");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(dvirFormRecordDbHelper, "dvirFormRecordDbHelper");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
		// This type is registered in addition to DVIR_FORM_RECORD, the type passed to the base
		// constructor.
		this.registerSyncType(SyncObjectType.DVIR);
	}

	@Override
	protected void addSyncQueryParams(Account account, Map<String, String> queryStringParams, ServerRequestType type) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(queryStringParams, "queryStringParams");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
		// It is set for every request type, full or otherwise, so each query asks only for
		// non-template forms; the base class adds its parameters after this one.
		queryStringParams.put("is-template", "false");
		super.addSyncQueryParams(account, queryStringParams, type);
	}
}
