/*
 * Records an engine power-on with the asset names and the auto-event end time. Before recording,
 * it marks the app as powered on and, in personal conveyance, may show the personal-use warning
 * dialog.
 */
package app.events.auto;

import android.content.Intent;

import com.solnonia.drivertraq.dialogs.PersonalUseWarningActivityDialog;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

public final class PowerOnEvent extends AutoEventBase {
    private final AssetProvider assetDbHelper;

    public PowerOnEvent(IUserSession userSession, VbusData vbusData, AssetProvider assetDbHelper, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.assetDbHelper = assetDbHelper;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        List<IAsset> assets = assetDbHelper.findByIds(getUserPreferenceUtil().getAssetIds());

        // The joining matches power-off: ", " as separator, no truncation, and an empty string
        // when there are no assets.
        String assetNames = CollectionsKt.joinToString(assets, ", ", "", "", -1, "...", PowerOnAssetNames.instance);

        return super.createDriverHistoryBuilder(eventType)
                .setAutoEventEndTimestamp(getUserPreferenceUtil().getAutoEventEndTime())
                .setTrailerNumbers(assetNames);
    }

    @Override
    public EventType getEventType() {
        return getUserPreferenceUtil().isPersonalConveyance() ? EventType.PowerOnRP : EventType.PowerOn;
    }

    @Override
    public IDriverHistory createEvent() {
        // The powered-on state is set before the AOBRD gate, so it changes even when the method
        // returns null.
        getAppState().setPoweredOn(true);

        if (getRegulationMode() == RegulationMode.AOBRD && getEventType().getType() != 1) {
            return null;
        }

        // The warning needs personal conveyance and the per-session device flag, which
        // PowerOffEvent sets to true after each recorded power-off. FLAG_ACTIVITY_NEW_TASK is
        // required because the activity is started from the app context.
        if (getUserPreferenceUtil().isPersonalConveyance() &&
                getDevicePrefs().showPersonalUseWarningDialog(getUserSession())) {
            Intent dialogIntent = new Intent(getAppContext(), PersonalUseWarningActivityDialog.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(dialogIntent);
        }

        return super.createEvent();
    }
}
