/*
 * Gathers static provider methods that each forward their arguments unchanged to a
 * ContentProviderModule method and return its result. The class is abstract and has no fields or
 * instance methods, so it holds no state and is used only through these package-private statics.
 * None of these methods checks for null, unlike the Factory classes here, so a null from the
 * module reaches the caller as is.
 */
package app.di.providers;

import android.content.Context;

import app.sync.DvirSync;
import app.sync.EldMalfunctionSync;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dvir.DvirProvider;
import com.solnonia.vtlib.provider.dvir.NonTemplateDvirFormProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

/**
 * Provider methods for the stores and syncs that retry failed or changed records; they build the
 * same objects as ContentProviderModule.
 */
public abstract class ChangedEventRetry {

    /**
     * The method names differ from the module's: this returns what
     * ContentProviderModule.provideDriverProvider builds.
     */
    static JobSiteProvider provideJobSiteProvider(Context context) {
        return ContentProviderModule.provideDriverProvider(context);
    }

    static EldMalfunctionDao provideEldMalfunctionDao(Context context) {
        return ContentProviderModule.provideDataProvider(context);
    }

    static FailedResourceSyncDao provideFailedResourceSyncDao(Context context) {
        return ContentProviderModule.provideReportProvider(context);
    }

    /**
     * The api parameter is written fully qualified as app.api.EldMalfunctionSync because the
     * return type app.sync.EldMalfunctionSync is imported under the same simple name.
     */
    static EldMalfunctionSync provideEldMalfunctionSync(Context context, AccountStore accountStore, HosAccountProperties accountProperties, app.api.EldMalfunctionSync api, EldMalfunctionDao eldMalfunctionDao, RequestMetricProvider requestMetricProvider) {
        return ContentProviderModule.provideEldMalfunctionSync(context, accountStore, accountProperties, api, eldMalfunctionDao, requestMetricProvider);
    }

    /**
     * Same naming clash as above: app.api.DvirSync is spelled out because app.sync.DvirSync is the
     * imported return type.
     */
    static DvirSync provideDvirSync(Context context, AccountStore accountStore, HosAccountProperties accountProperties, app.api.DvirSync api, DvirProvider dvirProvider, NonTemplateDvirFormProvider nonTemplateDvirFormProvider, RequestMetricProvider requestMetricProvider, FailedResourceSyncDao failedResourceSyncDao) {
        return ContentProviderModule.provideDvirSync(context, accountStore, accountProperties, api, dvirProvider, nonTemplateDvirFormProvider, requestMetricProvider, failedResourceSyncDao);
    }
}
