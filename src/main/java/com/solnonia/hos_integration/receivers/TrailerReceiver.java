/*
 * Handles an intent that hooks or drops a trailer for the current session. The hooked trailers are
 * the favorite asset id list in the user preferences. execute reads the action and trailer name
 * extras, looks the trailer up by name and hands off to hookTrailer or dropTrailer. Each change
 * rewrites the favorite ids, requests an incremental preference sync, updates today's daily and
 * saves a note event. The note is built from the old and new trailer lists and carries the latest
 * sticky vehicle bus data. Failures go through sendErrorResult, with code 30 for a hook and 31 for
 * a drop.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import app.event.VbusDataEvent;
import app.hos.event.BaseEvent;
import app.request.ServerRequestType;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.vtlib.util.UserPermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class TrailerReceiver extends AbstractReceiver {
    /**
     * Prefix of the note that both hookTrailer and dropTrailer save.
     */
    public static final String SWITCHED_TRAILER = "Switched trailer ";
    public static final String ATTACHED_TRAILER = "Attached Trailer(s)";
    public static final String DETACHED_TRAILER = "Detached Trailer(s)";

    private final DriverDailyUtil driverDailyUtil;
    private final EquipmentUtil equipmentUtil;
    private final UserPermissionChecker userUtils;
    private final SyncRequestManager syncHelper;

    public TrailerReceiver(Context context, Intent intent, IUserSession userSession, DriverDailyUtil driverDailyUtil, EquipmentUtil equipmentUtil, UserPermissionChecker userUtils, SyncRequestManager syncHelper) {
        super(context, intent, userSession);
        this.driverDailyUtil = driverDailyUtil;
        this.equipmentUtil = equipmentUtil;
        this.userUtils = userUtils;
        this.syncHelper = syncHelper;
    }

    /**
     * Action chosen in execute from the HOS_ACTION_TYPE extra.
     */
    enum TrailerActionType {
        HOOK,
        DROP
    }

    public static final Companion Companion = new Companion(null);

    @Override
    public void execute() {
        // HOOK is passed as the default, so an intent without HOS_ACTION_TYPE is meant to hook.
        // The null check below throws if the parser still returns null.
        TrailerActionType trailerActionType = EnumParser.valueOfOrDefault(TrailerActionType.class, getIntent().getStringExtra("HOS_ACTION_TYPE"), TrailerActionType.HOOK);
        IAsset trailer = null;
        if (trailerActionType == null)
            Intrinsics.throwNpe();
        // The lookup runs only when a name is given. With no name, trailer stays null: a drop
        // fails with code 31, and a hook fails with code 30 because creating a trailer also needs
        // the name.
        String trailerNameFromExtra = getIntent().getStringExtra("HOS_TRAILER_NAME");
        if (trailerNameFromExtra != null) {
            trailer = equipmentUtil.getAssetByNameAndType(trailerNameFromExtra, AssetType.Trailer);
        }
        switch (trailerActionType) {
            case HOOK:
                hookTrailer(trailer, trailerNameFromExtra);
                break;
            case DROP:
                dropTrailer(trailer);
                break;
        }
    }


    /**
     * Unhooks trailer by removing its id from the favorite ids. Example: with favorites A(1) and
     * B(2), dropping A stores ids [2] and the note "Switched trailer A, B to trailer B". A trailer
     * whose id is not in the favorites fails with code 31 and changes nothing.
     */
    private void dropTrailer(IAsset trailer) {
        if (trailer == null) {
            sendErrorResult(31, "Trailer drop failed! No trailer to dropped.");
            return;
        }
        List<Long> ids = getUserSession().getUserPreferenceUtil().getFavoriteIds();
        Iterable<IAsset> trailers = equipmentUtil.getAssetsByIds(ids);

        // Membership is checked on the raw id list, but the kept ids are rebuilt from the assets
        // that getAssetsByIds returns. Any id that lookup does not return is also left out of the
        // saved list.
        if (ids.contains(trailer.getId())) {
            List<IAsset> updateTrailers = new ArrayList<>();
            for (IAsset it : trailers) {
                if (it.getId() != trailer.getId()) {
                    updateTrailers.add(it);
                }
            }
            List<Long> updateIds = new ArrayList<>(updateTrailers.size());
            for (IAsset it : updateTrailers) {
                updateIds.add(it.getId());
            }
            // The new list is stored first, and the sync request and daily update that follow run
            // after it.
            getUserPreferenceUtil().setFavoriteIds(updateIds);
            syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, getUserSession());
            driverDailyUtil.updateTodaysDaily(getUserSession());

            // Names before and after the change are joined with ", ". The -1 limit means no
            // truncation, so the "..." marker is never added.
            String note = new StringBuilder(SWITCHED_TRAILER)
                    .append(CollectionsKt.joinToString(trailers, ", ", "", "", -1, "...",
                            new Function1<IAsset, String>() {
                                @Override
                                public String invoke(IAsset it) {
                                    return it.getName();
                                }
                            }))
                    .append(" to trailer ")
                    .append(CollectionsKt.joinToString(updateTrailers, ", ", "", "", -1, "...",
                            new Function1<IAsset, String>() {
                                @Override
                                public String invoke(IAsset it) {
                                    return it.getName();
                                }
                            })).toString();
            // Vehicle bus data comes from the last posted sticky VbusDataEvent, not from the
            // intent.
            VbusData data = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
            // The event is saved before the success result is sent.
            new BaseEvent(getUserSession(), data, note, null, DateTime.now()).save();
            sendResult();
        } else {
            sendErrorResult(31, "Trailer drop failed! Trailer was not hooked.");
        }

    }

    /**
     * Adds trailer to the favorite ids, first creating it when it is unknown and the user may edit
     * assets. Hooking a trailer that is already in the list changes nothing but still reports
     * success.
     */
    private void hookTrailer(IAsset trailer, String trailerName) {
        // The holder lets the filter callback read the trailer even though the trailer is
        // reassigned after creation.
        Ref.ObjectRef<IAsset> selectedTrailer = new Ref.ObjectRef<IAsset>();
        selectedTrailer.element = trailer;
        // Creation needs all three: no existing trailer, a name from the intent, and edit
        // permission for the last synced user id.
        if (selectedTrailer.element == null && trailerName != null && userUtils.canEditAssets(getUserPreferenceUtil().getLastSyncId())) {
            User user = userUtils.getUser(getUserPreferenceUtil().getLastSyncId());
            // Zero is used as the home terminal when no user is found for that id.
            long homeTerminalId = 0L;
            if (user != null) {
                homeTerminalId = user.getHomeTerminalId();
            }
            equipmentUtil.createAsset(AssetType.Trailer, trailerName, new HashMap<String, String>(), "", new ArrayList<>(), GpsSource.EITHER_DEVICE, homeTerminalId, "", null, RegulationMode.ELD, true, 0d, false, false, "", getUserSession().getUserIds());
            // The new asset is read back by name. If that finds nothing, the hook fails with code
            // 30 below.
            selectedTrailer.element = equipmentUtil.getAssetByNameAndType(trailerName, AssetType.Trailer);
            syncHelper.requestAsset(ServerRequestType.INCREMENTAL_SYNC, getUserSession());
        }
        // Read after any creation, so this list holds the trailers hooked before this call.
        List<Long> ids = getUserSession().getUserPreferenceUtil().getFavoriteIds();
        List<IAsset> trailers = equipmentUtil.getAssetsByIds(ids);

        if (selectedTrailer.element == null) {
            sendErrorResult(30, "Trailer hook failed! Trailer not found.");
            return;
        } else {
            // true while the selected trailer is not hooked yet
            boolean attached = true;
            for (IAsset asset : trailers) {
                if (asset.getId() == selectedTrailer.element.getId()) {
                    attached = false;
                    break;
                }
            }
            // Example: with favorites A(1) and B(2), hooking C(3) stores ids [1, 2, 3] and the
            // note "Switched trailer A, B to trailer A, B, C". The selected trailer always goes
            // last.
            if (attached) {
                Sequence<IAsset> detachedTrailers = SequencesKt.filter(CollectionsKt.asSequence(trailers), new Function1<IAsset, Boolean>() {
                    @Override
                    public Boolean invoke(IAsset it) {
                        return it.getId() != selectedTrailer.element.getId();
                    }
                });
                List<IAsset> addedTrailers = SequencesKt.toList(SequencesKt.plus(detachedTrailers, selectedTrailer.element));
                List<Long> addedIds = new ArrayList<>(addedTrailers.size());
                for (IAsset it : addedTrailers) {
                    addedIds.add(it.getId());
                }
                getUserPreferenceUtil().setFavoriteIds(addedIds);
                syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, getUserSession());
                driverDailyUtil.updateTodaysDaily(getUserSession());

                String note = new StringBuilder(SWITCHED_TRAILER)
                        .append(CollectionsKt.joinToString(trailers, ", ", "", "", -1, "...",
                                new Function1<IAsset, String>() {
                                    @Override
                                    public String invoke(IAsset it) {
                                        return it.getName();
                                    }
                                }))
                        .append(" to trailer ")
                        .append(CollectionsKt.joinToString(addedTrailers, ", ", "", "", -1, "...",
                                new Function1<IAsset, String>() {
                                    @Override
                                    public String invoke(IAsset it) {
                                        return it.getName();
                                    }
                                })).toString();
                VbusData data = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
                new BaseEvent(getUserSession(), data, note, null, DateTime.now()).save();
            }
        }
        // Reached after a new hook and also when the trailer was already hooked, so a repeated
        // hook succeeds without saving a new event.
        sendResult();
    }

    /**
     * Holds no members. The public constructor ignores its marker and delegates to the private
     * one, which is how the static Companion instance is built.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
