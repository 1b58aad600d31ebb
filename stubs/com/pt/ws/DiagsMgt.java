package com.pt.ws;

// Stand-in for the PacificTrack web services (com.pt.ws, not served): diagnostics upload, which is
// not available.
public class DiagsMgt {
    public PtError put(String objectId, String data) {
        PtError err = new PtError();
        err.statusCode = 503;
        err.message = "diagnostics upload not available";
        return err;
    }
}
