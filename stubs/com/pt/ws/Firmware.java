package com.pt.ws;

// Stand-in for the PacificTrack web services (com.pt.ws, not served): a firmware file offered for
// the tracker.
public class Firmware {
    public String model;
    public String versionLabel;
    public int versionLevel;
    public String url;
    public long type;
}
