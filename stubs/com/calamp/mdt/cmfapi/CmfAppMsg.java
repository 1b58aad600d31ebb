package com.calamp.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for the CalAmp CMF API (not served): an application message broadcast by the CMF
// service; the reader takes its payload bytes.
public class CmfAppMsg implements Parcelable {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    public static final Creator<CmfAppMsg> CREATOR = new Creator<CmfAppMsg>() {
        @Override
        public CmfAppMsg createFromParcel(Parcel in) {
            CmfAppMsg msg = new CmfAppMsg();
            msg.data = in.createByteArray();
            return msg;
        }

        @Override
        public CmfAppMsg[] newArray(int size) {
            return new CmfAppMsg[size];
        }
    };
}
