/*
 * Post-processes downloaded ELD malfunctions so each refers to the local vehicle asset row instead
 * of the server's asset id. An asset not stored locally is fetched first, and malfunctions whose
 * asset cannot be found are dropped.
 */
package app.api;

import android.accounts.Account;

import app.network.ApiClient;
import app.sync.AssetSyncAdapter;

import com.google.gson.Gson;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.ListIterator;

public final class EldMalfunctionSync extends ApiService<EldMalfunction> {

    private final AssetProvider assetDbHelper;
    private final AssetSyncAdapter assetSync;

    public EldMalfunctionSync(
            @NotNull String apiPath,
            @NotNull ApiClient okHttpHelper,
            @NotNull Gson gson,
            @NotNull AssetProvider assetDbHelper,
            @NotNull AssetSyncAdapter assetSync) {
        super(okHttpHelper, apiPath, new ListConverter<>(EldMalfunction.class, gson));

        this.assetDbHelper = assetDbHelper;
        this.assetSync = assetSync;
    }

    @Override
    protected void onModelsLoaded(@NotNull List<EldMalfunction> eldMalfunctionList, @NotNull Account account) {
        EldMalfunction eldMalfunction;
        IAsset asset;
        ListIterator<EldMalfunction> iterator = eldMalfunctionList.listIterator();
        while (iterator.hasNext()) {
            eldMalfunction = iterator.next();
            long vehicleAssetId = eldMalfunction.getVehicleAssetId();

            // The loaded vehicleAssetId is a server id. The local lookup comes first, and only on
            // a miss is the asset fetched through fetchLocalModel with assetSync.
            asset = assetDbHelper.findByServerId(vehicleAssetId);
            if (asset == null) {
                asset = fetchLocalModel(
                        account,
                        assetSync,
                        assetDbHelper,
                        vehicleAssetId,
                        new ModelChanges.Builder()
                );
            }

            // Malfunctions with no resolvable asset are removed from the list in place, so the
            // list must support removal.
            if (asset == null) {
                iterator.remove();
                continue;
            }

            // The malfunction is replaced by a copy whose vehicle asset id is the local row id.
            // For example, server asset 42 stored locally as row 7 becomes 7.
            iterator.set(
                    new EldMalfunction.Builder(eldMalfunction)
                            .withVehicleAssetId(asset.getId())
                            .build()
            );
        }
    }
}
