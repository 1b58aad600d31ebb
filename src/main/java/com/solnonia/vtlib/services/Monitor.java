/*
 * Empty marker interface that PreferenceWatcher implements; it declares no members.
 */
package com.solnonia.vtlib.services;

public interface Monitor {

}
