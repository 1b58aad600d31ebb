package com.pt.ws;

// Stand-in for the PacificTrack web services (com.pt.ws, not served): the outcome of a call.
public class PtError {
    public int statusCode;
    public String message;

    @Override
    public String toString() {
        return statusCode + " " + message;
    }
}
