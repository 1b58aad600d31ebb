/*
 * Builds a record entered or edited by the driver. The event type, coordinates, location text,
 * note, odometer and edit details all come from the caller. The builder adds a VIN taken from the
 * stored vehicle and a state derived from the given coordinates.
 */
package app.eld.history;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerSource;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import app.geo.StateLocation;

import org.joda.time.DateTime;

public final class ManualEvent extends DriverEventBase {
    private final boolean editFlag;
    /**
     * Unlike the other driver events, the type is a constructor argument, so getEventType returns
     * whatever the caller passed.
     */
    private final EventType eventType;
    private final String editReason;
    private final double latitude;
    private final double longitude;
    private final String location;
    private final String note;
    /**
     * Passed to setOdometerKm, so the caller must supply kilometres.
     */
    private final double odometer;
    private final OdometerSource odometerSource;

    public ManualEvent(IUserSession userSession, VbusData vbusData, boolean editFlag, EventType eventType, String editReason, double latitude, double longitude, String location, String note, double odometer, OdometerSource odometerSource, DateTime eventTime) {
        super(userSession, vbusData, eventTime);
        this.editFlag = editFlag;
        this.eventType = eventType;
        this.editReason = editReason;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.note = note;
        this.odometer = odometer;
        this.odometerSource = odometerSource;
    }

    @Override
    protected DriverHistory.Builder createDriverHistoryBuilder(EventType eventType) {
        // The VIN is looked up from the stored vehicle, not from the vehicle bus data.
        String vin = getEquipmentUtil().getVinFor(this.getUserPreferenceUtil().getVehicleAssetId());

        // The state comes from the supplied coordinates. When they fall outside every known
        // boundary, the state is set to null.
        StateLocation stateLocation = getStateBoundariesUtil().findLocation(this.latitude, this.longitude);

        State state = stateLocation != null ? stateLocation.getState() : null;

        // Here the parameter eventType hides the field of the same name, and it is the parameter
        // that super receives.
        return super.createDriverHistoryBuilder(eventType)
                .setVin(vin)
                .setDriverEdit(this.editFlag)
                .setEditReason(this.editReason)
                .setState(state)
                .setLatitude(this.latitude)
                .setLongitude(this.longitude)
                .setLocation(this.location)
                .setNote(this.note)
                .setOdometerKm(this.odometer)
                .setOdometerSource(this.odometerSource);
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }
}
