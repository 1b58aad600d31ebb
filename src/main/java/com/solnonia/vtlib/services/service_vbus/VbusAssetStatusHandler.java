/*
 * Decides whether the gap between a stored AssetStatus and fresh VbusData shows driving that was
 * never recorded, and if so saves an auto driving event back-dated to the asset status. It is a
 * Kotlin one-argument function invoked with an Optional status, and an absent status does nothing.
 * The owning VbusConnectionHandler supplies the speed, distance and engine-hours limits, the
 * session manager and the event factory through its static access methods.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.google.common.base.Optional;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.AssetStatus;
import com.solnonia.vtlib.model.impl.VbusData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.DateTime;

/**
 * Handles the triggering of a new event from the last AssetStatus
 *
 * Condition: the odometer and the engine hours both jumped beyond the owner's limits
 * since the last asset status, at a plausible speed
 */
final class VbusAssetStatusHandler extends Lambda<Unit> implements Function1<Optional<AssetStatus>, Unit> {
    final VbusConnectionHandler owner;
    final VbusData vbusData;

    @Override
    public Unit invoke(Optional<AssetStatus> o) {
        processAssetStatus(o);
        return Unit.INSTANCE;
    }

    /**
     * Creates a new event record from the asset status parameters
     */
    public final void processAssetStatus(Optional<AssetStatus> optionalAssetStatus) {

        if (optionalAssetStatus.isPresent()) {

            AssetStatus assetStatus = optionalAssetStatus.get();

            // Engine hours arrive as a time value; dividing its milliseconds by 3,600,000 gives
            // hours, so 7,200,000 ms becomes 2.0.
            double engineMillis = assetStatus.getEngineHours().getMillis();
            double dbHours = engineMillis / 3.6E06;

            // process odometer variables
            Double distanceInMiles = vbusData.getOdometer();
            double deltaMiles;
            // A missing vbus odometer reading leaves deltaMiles at 0.0 rather than failing.
            if (distanceInMiles != null) {
                deltaMiles = distanceInMiles - assetStatus.getOdometer();
            } else {
                deltaMiles = 0.0;
            }

            // Engine Hours target
            Double engineHours = vbusData.getEngineHours();
            double deltaEngineHours = engineHours != null ? engineHours.doubleValue() - dbHours : 0.0;

            DateTime vbusTimestamp = vbusData.getTimestamp();
            double elapsedMillis = vbusTimestamp.getMillis() - assetStatus.getTimestamp().getMillis();
            double deltaHours = elapsedMillis / 3.6E06;
            // A zero time gap would divide by zero, so the method stops early. Otherwise the
            // implied speed must not exceed the owner's maximum: 50 miles over 0.5 hours gives
            // 100, which returns if the limit is lower.
            if (deltaHours == 0.0 || deltaMiles / deltaHours > VbusConnectionHandler.accessMaxSpeed(owner)) {
                return;
            }

            if (deltaMiles > VbusConnectionHandler.accessMinDistance(owner)
                    && deltaEngineHours > VbusConnectionHandler.accessMinEngineHours(owner)) {

                // Without an active session no event is created.
                IUserSession iUserSession = VbusConnectionHandler.accessUserSessionManager(owner).getActiveSession();
                if (iUserSession != null) {

                    // Works on the result of copy() so the event carries the asset status's
                    // odometer, engine hours, position and time, while vbusData itself is not
                    // modified.
                    VbusData data = vbusData.copy();

                    data.setOdometer(assetStatus.getOdometer());

                    data.setOdometerTimestamp(assetStatus.getTimestamp());

                    data.setEngineHours(Double.valueOf(dbHours));

                    data.setEngineHoursTimestamp(assetStatus.getTimestamp());
                    data.setLatitude(assetStatus.getLatitude());
                    data.setLongitude(assetStatus.getLongitude());
                    data.setTimestamp(assetStatus.getTimestamp());

                    VbusConnectionHandler.accessEventFactory(owner)
                            .createAutoDrivingEvent(iUserSession, data, assetStatus.getTimestamp()).save();
                }
            }
        }
    }

    VbusAssetStatusHandler(VbusConnectionHandler owner, VbusData vbusData) {
        // Arity 1 for the Kotlin Lambda base, matching Function1.
        super(1);
        this.owner = owner;
        this.vbusData = vbusData;
    }
}
