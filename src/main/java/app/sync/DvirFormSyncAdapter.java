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

/**
 * Syncs DVIR form records that are not templates, stored through the non-template provider.
 */
public final class DvirFormSyncAdapter extends ModelSyncAdapter<DvirForm> {
	public DvirFormSyncAdapter(Context context, AccountStore accountGeneral, HosAccountProperties accountPropertyUtil,
	                           DvirFormSync dvirFormApiRequest, NonTemplateDvirFormProvider dvirFormRecordDbHelper,
	                           RequestMetricProvider requestMetricDbHelper) {
		super(context, accountGeneral, accountPropertyUtil, SyncObjectType.DVIR_FORM_RECORD, dvirFormApiRequest,
			dvirFormRecordDbHelper, requestMetricDbHelper);
		kotlin.f.b.k.b(context, "context");
		kotlin.f.b.k.b(accountGeneral, "accountGeneral");
		kotlin.f.b.k.b(accountPropertyUtil, "accountPropertyUtil");
		kotlin.f.b.k.b(dvirFormApiRequest, "dvirFormApiRequest");
		kotlin.f.b.k.b(dvirFormRecordDbHelper, "dvirFormRecordDbHelper");
		kotlin.f.b.k.b(requestMetricDbHelper, "requestMetricDbHelper");
		// DVIR also triggers this sync.
		this.registerSyncType(SyncObjectType.DVIR);
	}

	@Override
	protected void addSyncQueryParams(Account account, Map<String, String> queryStringParams, ServerRequestType type) {
		kotlin.f.b.k.b(account, "account");
		kotlin.f.b.k.b(queryStringParams, "queryStringParams");
		kotlin.f.b.k.b(type, "type");
		// Only non-template forms are requested, which matches what the non-template provider
		// stores.
		queryStringParams.put("is-template", "false");
		super.addSyncQueryParams(account, queryStringParams, type);
	}
}
