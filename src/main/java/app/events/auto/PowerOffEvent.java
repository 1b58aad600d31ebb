/*
 * Records an engine power-off. createEvent marks the app as powered off, applies the AOBRD gate,
 * and builds the record with the asset names and the auto-event end time. After a record is made,
 * it clears yard moves, re-arms the personal-use warning, and ends automatic driving at the
 * record's time.
 */
package app.events.auto;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import app.eld.history.ClearYardMovesEvent;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

public final class PowerOffEvent extends AutoEventBase {
    private final AssetProvider assetDbHelper;

    public PowerOffEvent(IUserSession userSession, VbusData vbusData, AssetProvider assetDbHelper, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.assetDbHelper = assetDbHelper;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        List<IAsset> assets = assetDbHelper.findByIds(getUserPreferenceUtil().getAssetIds());

        // Joins names with ", " and no prefix or suffix. The limit -1 means no truncation, so
        // "..." is never added. Assets T1 and T2 give "T1, T2", and no assets gives an empty
        // string.
        String assetNames = CollectionsKt.joinToString(assets, ", ", "", "", -1, "...", PowerOffAssetNames.instance);

        return super.createDriverHistoryBuilder(eventType)
                .setAutoEventEndTimestamp(getUserPreferenceUtil().getAutoEventEndTime())
                .setTrailerNumbers(assetNames);
    }

    @Override
    public EventType getEventType() {
        return getUserPreferenceUtil().isPersonalConveyance() ? EventType.PowerOffRP : EventType.PowerOff;
    }

    @Override
    public IDriverHistory createEvent() {
        // The powered-off state is set before the AOBRD check, so it changes even when no record
        // is made.
        getAppState().setPoweredOn(false);

        if (getRegulationMode() == RegulationMode.AOBRD && getEventType().getType() != 1) {
            return null;
        }

        IDriverHistory history = super.createEvent();
        // The follow-up steps run only when a record was returned. The yard-moves clear uses the
        // power-off record's time, so both entries share one timestamp.
        if (history != null) {
            // Turn off yard moves if it's enabled.
            if (getUserPreferenceUtil().isYardMoves()) {
                new ClearYardMovesEvent(
                        getUserSession(),
                        getVbusData(),
                        history.getEventTime(), ""
                ).createEvent();
            }

            // Setting this flag lets PowerOnEvent show the personal-use warning again.
            getDevicePrefs().setShowPersonalUseWarningDialog(getUserSession(), true);
            getEldEventActions().endAutoDriving(history.getEventTime());
        }

        return history;
    }
}
