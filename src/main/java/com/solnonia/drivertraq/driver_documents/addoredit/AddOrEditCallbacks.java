/*
 * Declares a public interface in the addoredit package with no members.
 */
package com.solnonia.drivertraq.driver_documents.addoredit;

public interface AddOrEditCallbacks {
}
