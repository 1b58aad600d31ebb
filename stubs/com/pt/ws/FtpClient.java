package com.pt.ws;

// Stand-in for the PacificTrack web services (com.pt.ws, not served): firmware download over FTP,
// which is not available.
public class FtpClient {
    public byte[] getFile(String url, PtError err) {
        err.message = "firmware download not available";
        return null;
    }
}
