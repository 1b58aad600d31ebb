/*
 * Marker interface with no members; VbusSimulator implements it.
 */
package com.solnonia.vtlib.vbus.utils;

interface VbusAction {
}
