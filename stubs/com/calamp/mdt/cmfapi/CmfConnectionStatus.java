package com.calamp.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for the CalAmp CMF API (not served): the LMU connection status broadcast by the CMF service.
public class CmfConnectionStatus implements Parcelable {
    private boolean connectedToLmu;

    public boolean isConnectedToLmu() {
        return connectedToLmu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(connectedToLmu ? 1 : 0);
    }

    public static final Creator<CmfConnectionStatus> CREATOR = new Creator<CmfConnectionStatus>() {
        @Override
        public CmfConnectionStatus createFromParcel(Parcel in) {
            CmfConnectionStatus status = new CmfConnectionStatus();
            status.connectedToLmu = in.readInt() != 0;
            return status;
        }

        @Override
        public CmfConnectionStatus[] newArray(int size) {
            return new CmfConnectionStatus[size];
        }
    };
}
