/*
 * Reports whether the device declares Bluetooth, Bluetooth LE, GPS or any camera, each through the
 * package manager's system feature list, and whether location is switched on, through the location
 * service.
 */
package com.solnonia.vtlib.util

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

/**
 * Hardware features and settings of this device.
 */
object SystemFeatures {
    fun hasBluetooth(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)

    fun hasBluetoothLe(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    fun hasGps(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)

    fun hasCamera(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    /**
     * True when the GPS or the network location provider is switched on.
     */
    fun isLocationEnabled(context: Context): Boolean {
        // When the system gives back no location service, location counts as off instead of
        // failing with a cast error.
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
