/*
 * Keeps the locally stored assets in step with the server, then pushes asset changes into the
 * drivers' current daily records. It uses the shared fetch, compare and batch-write flow of
 * ModelSyncAdapter and changes only the query parameters, the retention cutoff, deleted-model
 * handling and the work done after a sync. After a sync that updated assets, each logged-in
 * session's daily for today receives any updated asset that is the selected one or one of the
 * session's favorites. Any change at all then re-applies the selected vehicle through the session
 * manager.
 */
package app.sync;

import android.accounts.Account;
import android.content.Context;

import app.api.AssetSync;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public final class AssetSyncAdapter extends ModelSyncAdapter<IAsset> {

    private final UserSessionManager appState;
    private final DriverDailyUtil driverDailyUtil;

	public AssetSyncAdapter(Context context, final UserSessionManager appState, AccountStore accountGeneral,
	                        HosAccountProperties accountPropertyUtil, AssetSync assetApiRequest,
	                        AssetProvider assetDbHelper, DriverDailyUtil driverDailyUtil,
	                        RequestMetricProvider requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.ASSET, assetApiRequest, assetDbHelper, requestMetricDbHelper);
		// These null checks run after the base constructor has already received the same
		// arguments, and they fail before any field of this class is set.
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(appState, "appState");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(assetApiRequest, "assetApiRequest");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(assetDbHelper, "assetDbHelper");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(driverDailyUtil, "driverDailyUtil");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(requestMetricDbHelper, "requestMetricDbHelper");
		this.appState = appState;
		this.driverDailyUtil = driverDailyUtil;
        // Besides its own ASSET type, given to the base constructor, the adapter registers these
        // related object types with the base repository.
        registerSyncType(SyncObjectType.DRIVER_DAILY);
        registerSyncType(SyncObjectType.DRIVER_HISTORY);
        registerSyncType(SyncObjectType.DVIR_FORM_RECORD);
        registerSyncType(SyncObjectType.DVIR);
		registerSyncType(SyncObjectType.ELD_MALFUNCTION);
        registerSyncType(SyncObjectType.VBUS_DATA);
        setIncrementalSync(false);
    }

    @Override
    protected void onModelDeleted(Account account, IAsset serverModel, ModelChanges.Builder<IAsset> updateBuilder) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(serverModel, "serverModel");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        // A deleted asset reported by the server is not removed locally. It is wrapped in a
        // one-element list and sent through the base onModelsFetched, so it is inserted when
        // unknown or updated when the server copy is newer.
        super.onModelsFetched(account, kotlin.collections.CollectionsKt.listOf(serverModel), updateBuilder);
    }

    @Override
    protected void addSyncQueryParams(Account account, Map<String, String> queryStringParams, ServerRequestType type) {
	    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
	    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(queryStringParams, "queryStringParams");
	    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(type, "type");
        if (type == ServerRequestType.FULL_SYNC) {
            // A full sync also asks for deleted assets
            queryStringParams.put("from-deleted-at", "*");
	    }
	    // The base class adds its own parameters after the asset-specific one, so both end up in
	    // the same map.
	    super.addSyncQueryParams(account, queryStringParams, type);
    }

    @Override
    public List<IAsset> fetchModelsById(Account account, List<Long> modelIds, ModelChanges.Builder<IAsset> updateBuilder) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(modelIds, "modelIds");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(updateBuilder, "updateBuilder");
        HashMap qp = new HashMap();
        // The deleted-at wildcard is sent here for every call, whatever the request type, so
        // lookups by id also return deleted assets.
        qp.put("from-deleted-at", "*");
	    List<IAsset> assets = (List)this.getApiRequest().fetchByIds(account, qp, modelIds).getBody();
        // A missing response body becomes an empty list, so onModelsFetched still runs with
        // nothing to write and callers never receive null.
        if(assets == null) {
            assets = kotlin.collections.CollectionsKt.emptyList();
        }

        this.onModelsFetched(account, assets, updateBuilder);
        return assets;
    }

	@Override
	protected DateTime getDataRetentionDate(Account account) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		// The epoch instant is the earliest possible cutoff, so no asset is older than the
		// retention date.
		return new DateTime(0L);
	}

	@Override
	protected void onSyncFinished(Account account, ModelChanges<IAsset> changes) {
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(account, "account");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(changes, "changes");
		super.onSyncFinished(account, changes);
		// Daily records are touched only when the sync updated assets; creates or deletes alone
		// skip this loop.
		if(!changes.getUpdateList().isEmpty()) {
			Iterable sessions = this.appState.getLoggedInSessions();

			Iterator iterator = sessions.iterator();

			while (iterator.hasNext()) {
				IUserSession session = (IUserSession) iterator.next();
				IHosAlgorithm algorithm = session.getHosAlgorithm();
				DateTime time = DateTime.now();
				kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(time, "DateTime.now()");
				// Each session works out today from its own HOS algorithm, so sessions with
				// different local dates can receive different dailies.
				IDriverDaily daily = algorithm.getDaily(algorithm.getLocalDate(time));
				this.updateDriverDailyForAssets(session, daily, changes.getUpdateList());
			}
		}

		// Whenever the change set reports changes, the selected vehicle is re-applied, even if the
		// loop above assigned nothing.
		if(changes.hasChanges()) {
			// called with the default value of its argument
			this.appState.applySelectedVehicle(null);
		}
	}

	/**
	 * Assigns each updated asset that is the app's selected asset or one of the session's
	 * favorites to the given daily, then saves the daily once if anything was assigned. An asset
	 * that is both selected and a favorite is assigned twice; if nothing matches, the daily is not
	 * saved.
	 */
	private final void updateDriverDailyForAssets(IUserSession session, IDriverDaily daily, List<? extends IAsset> assets) {
		IUserPreferenceUtil preferenceUtil = session.getUserPreferenceUtil();
		boolean updateDaily = false;

		for (IAsset asset : assets) {
			long assetId = asset.getId();
			// The selected id is read again for each asset and may be null, in which case only
			// favorites can match.
			Long selectedAssetId = this.appState.getSelectedAssetId();
			if (selectedAssetId != null && assetId == selectedAssetId) {
				this.driverDailyUtil.assignAssetToDaily(asset, daily);
				updateDaily = true;
			}

			if (preferenceUtil.getFavoriteIds().contains(asset.getId())) {
				this.driverDailyUtil.assignAssetToDaily(asset, daily);
				updateDaily = true;
			}
		}

		if(updateDaily) {
			// the flag keeps its default value
			driverDailyUtil.updateDaily(session, daily, true);
		}

	}
}
