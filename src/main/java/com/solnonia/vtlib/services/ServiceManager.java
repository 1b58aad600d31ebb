package com.solnonia.vtlib.services;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.VehicleBusHelper;

import javax.inject.Inject;

/**
 * Starts the background services of a session, as a login does.
 */
public class ServiceManager {

    private final VehicleBusHelper vehicleBusHelper;

    @Inject
    public ServiceManager(VehicleBusHelper vehicleBusHelper) {
        this.vehicleBusHelper = vehicleBusHelper;
    }

    public void startServices(IUserSession userSession) {
        vehicleBusHelper.startVtServiceIfNeeded(userSession);
    }
}
