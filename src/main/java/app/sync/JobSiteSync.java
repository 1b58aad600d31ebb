/*
 * Syncs job sites through ModelSyncAdapter with incremental sync turned off and the epoch as
 * retention date. The constructor also registers WORK_ORDER through registerSyncType, in addition
 * to the JOB_SITE type passed to the base constructor.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;

import app.api.JobSiteApi;
import app.request.SyncObjectType;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class JobSiteSync extends ModelSyncAdapter<JobSite> {

    public JobSiteSync(Context context, AccountStore accountGeneral, HosAccountProperties accountPropertyUtil, JobSiteApi jobSiteApiRequest, JobSiteProvider jobSiteDbHelper, RequestMetricProvider requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.JOB_SITE, jobSiteApiRequest, jobSiteDbHelper, requestMetricDbHelper);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        Intrinsics.checkParameterIsNotNull(jobSiteApiRequest, "jobSiteApiRequest");
        Intrinsics.checkParameterIsNotNull(jobSiteDbHelper, "jobSiteDbHelper");
        Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
        // This is called after super() has completed, so the base adapter is fully built before
        // the extra type is added.
        registerSyncType(SyncObjectType.WORK_ORDER);
        setIncrementalSync(false);
    }

    @Override
    protected DateTime getDataRetentionDate(Account account) {
        Intrinsics.checkParameterIsNotNull(account, "account");
        // The epoch (millisecond 0) lies before any real record timestamp.
        return new DateTime(0);
    }
}
