/*
 * Receives notice to reload data for a user session at a given time.
 */
package com.solnonia.drivertraq.dvir;

import com.solnonia.vtlib.model.IUserSession;

import org.joda.time.DateTime;

public interface SessionUpdateCallback {

    public void onSessionUpdated(IUserSession session, DateTime time);
}
