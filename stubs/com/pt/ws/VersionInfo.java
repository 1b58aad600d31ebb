package com.pt.ws;

// Stand-in for the PacificTrack web services (com.pt.ws, not served): a firmware version.
public class VersionInfo {
    public String text;
    public int level;

    @Override
    public String toString() {
        return text;
    }
}
