package com.pt.ws;

// Stand-in for the PacificTrack web services (com.pt.ws, not served): firmware download from the
// maker's cloud, which is not available.
public class AwsClient {
    public byte[] getFile(String url, PtError err) {
        err.message = "firmware download not available";
        return null;
    }
}
