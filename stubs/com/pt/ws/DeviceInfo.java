package com.pt.ws;

// Stand-in for the PacificTrack web services (com.pt.ws, not served): what the tracker reports
// about itself.
public class DeviceInfo {
    public final String product;
    public final String VIN;
    public final String SN;
    public final VersionInfo mvi;
    public final VersionInfo bvi;

    public DeviceInfo(String product, String vin, String serial, VersionInfo mvi, VersionInfo bvi) {
        this.product = product;
        this.VIN = vin;
        this.SN = serial;
        this.mvi = mvi;
        this.bvi = bvi;
    }
}
