/*
 * Filters vbus data on GPS availability. When the handler needs no GPS, every item passes.
 * Otherwise it works out whether a position exists from the vbus device, the mobile device or
 * either one, following the handler's GPS source, and stores that result through setGpsAcquired.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.VbusData;

import app.event.ConnectionStatusEvent;

import io.reactivex.functions.Predicate;

import org.greenrobot.eventbus.EventBus;

final class GpsAcquiredPredicate implements Predicate<VbusData> {
    final VbusConnectionHandler service;

    @Override
    public final boolean test(VbusData vbusData) {
        // Early exit: when GPS is not required, nothing is stored or posted and the item passes.
        if (!VbusConnectionHandler.isGpsRequired(service)) {
            return true;
        }
        // position reported by the vbus device
        boolean hasVbusGps = (vbusData.getGpsLatitude() == null && vbusData.getGpsLongitude() == null) ? false : true;
        // position reported by the mobile device
        boolean hasMobileGps = !(VbusConnectionHandler.getApplicationState(service).getLocationState().getLatitude() == hos.rules.exemptions.DistanceUnits.Companion.getInvalidCoordinate() && VbusConnectionHandler.getApplicationState(service).getLocationState().getLongitude() == hos.rules.exemptions.DistanceUnits.Companion.getInvalidCoordinate());
        VbusConnectionHandler vbusConnectionHandler = service;
        boolean gpsMissing = false;
        if (VbusConnectionHandler.isGpsRequired(vbusConnectionHandler)) {
            switch (VbusConnectionHandler.getGpsSource(vbusConnectionHandler)) {
                case VBUS_DEVICE:
                    gpsMissing = !hasVbusGps;
                    break;
                case MOBILE_DEVICE:
                    gpsMissing = !hasMobileGps;
                    break;
                // Example: vbus latitude null, longitude 45.0 and no mobile fix gives hasVbusGps
                // true, so gpsMissing is false.
                case EITHER_DEVICE:
                    if (!hasVbusGps && !hasMobileGps) {
                        gpsMissing = true;
                        break;
                    } else {
                        gpsMissing = false;
                        break;
                    }
            }
        }
        // The value stored is the missing flag computed above.
        VbusConnectionHandler.setGpsAcquired(vbusConnectionHandler, gpsMissing);
        if (!VbusConnectionHandler.isGpsRequired(service)) {
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.GPS_ACQUIRED));
        }
        // The result reads only isGpsRequired and not the computed flags, so while GPS is required
        // every item is filtered out.
        return !VbusConnectionHandler.isGpsRequired(service);
    }

    GpsAcquiredPredicate(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }
}
