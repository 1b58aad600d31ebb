/*
 * Rewrites asset references in loaded user preferences from server ids to local asset ids. The
 * vehicle and trailer asset keys hold a single long id. The attached-trailer key holds a
 * comma-separated list of ids. Every other key passes through unchanged. Assets missing locally
 * are synced through fetchLocalModel for the single-id keys, while unknown ids in the list are
 * dropped.
 */
package app.api;

import android.accounts.Account;
import android.content.Context;

import app.StringRes;
import app.network.ApiClient;
import app.sync.AssetSyncAdapter;

import com.google.gson.Gson;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.model.IUserPreference;
import com.solnonia.vtlib.model.impl.PrefType;
import com.solnonia.vtlib.model.impl.UserPreference;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class UserPreferenceApi extends ApiService<IUserPreference> {

    private final AssetProvider assetDbHelper;
    private final AssetSyncAdapter assetSync;
    private final Context appContext;

    public UserPreferenceApi(Context context, String apiPath, ApiClient okHttpHelper,
                             Gson gson, AssetProvider assetDbHelper, AssetSyncAdapter assetSync) {
        super(okHttpHelper, apiPath, new ListConverter<>(UserPreference.class, gson));

        this.assetDbHelper = assetDbHelper;
        this.assetSync = assetSync;
        // Only the application context is kept. It is used solely to read the preference key
        // strings.
        Context applicationContext = context.getApplicationContext();
        this.appContext = applicationContext;
    }

    @Override
    protected void onModelsLoaded(List<IUserPreference> userPreferences, Account acct) {
        for (IUserPreference up : userPreferences) {
            // The key strings are read again for every preference. Keys other than the three asset
            // keys fall through to the continue and are left as they are.
            if (!Intrinsics.areEqual(up.getKey(), appContext.getString(StringRes.key_prefs_vehicle_asset_id))
                    && !Intrinsics.areEqual(up.getKey(), appContext.getString(StringRes.key_prefs_trailer_asset_id))) {
                if (Intrinsics.areEqual(up.getKey(), appContext.getString(StringRes.key_prefs_attached_trailer_ids))) {
                    // Split on commas, "12,abc,7,," gives ["12", "abc", "7", "", ""].
                    List<String> values = kotlin.text.StringsKt.split(up.getStringValue(), new String[]{","}, false, 0);

                    // Drop trailing empty entries
                    List<String> trimmedValues = kotlin.collections.CollectionsKt.emptyList();
                    // The scan runs from the end to the last non-empty entry and keeps everything
                    // up to it, giving ["12", "abc", "7"]. If every entry is empty, the list stays
                    // empty.
                    if (!values.isEmpty()) {
                        ListIterator<String> it = values.listIterator(values.size());
                        while (it.hasPrevious()) {
                            if (it.previous().length() != 0) {
                                trimmedValues = kotlin.collections.CollectionsKt.take(values, it.nextIndex() + 1);
                                break;
                            }
                        }
                    }

                    List<String> numericValues = new ArrayList<>();
                    for (String value : trimmedValues) {
                        // Only all-digit entries survive, giving ["12", "7"]. A digit string too
                        // long for a long makes Long.valueOf throw.
                        if (new kotlin.text.Regex("^[0-9]+$").matches(value)) {
                            numericValues.add(value);
                        }
                    }

                    List<Long> serverIds = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(numericValues, 10));
                    for (String value : numericValues) {
                        serverIds.add(Long.valueOf(value));
                    }

                    // Server ids are replaced by the local asset ids
                    String assetIds = kotlin.collections.CollectionsKt.joinToString(this.assetDbHelper.findByServerIds(serverIds), ",", "", "", -1, "...", AssetIdStringMapper.instance);
                    up.withStringValue(assetIds);
                }
                continue;
            }

            long assetServerId;
            // A preference that is not a long gets -1, so the lookup below finds nothing and no
            // sync runs.
            if (up.getType() == PrefType.LONG_PREF) {
                assetServerId = up.getLongValue();
            } else {
                assetServerId = -1L;
            }

            IAsset asset = this.assetDbHelper.findByServerId(Long.valueOf(assetServerId));
            // A sync is attempted only for a positive server id that is missing locally.
            if (asset == null && assetServerId > 0L) {
                ModelChanges.Builder updateBuilder = new ModelChanges.Builder();
                asset = this.fetchLocalModel(acct, this.assetSync, this.assetDbHelper, assetServerId, updateBuilder);
            }

            long assetId = -1L;
            if (asset != null) {
                assetId = asset.getId();
            }

            // For example, server id 88 stored locally as asset 5 becomes 5. When no asset is
            // found, -1 is written.
            up.withLongValue(assetId);
        }
    }
}
