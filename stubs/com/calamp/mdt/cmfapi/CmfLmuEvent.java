package com.calamp.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

// Stand-in for the CalAmp CMF API (not served): an LMU event broadcast by the CMF service, with its
// time (seconds), position and accumulators.
public class CmfLmuEvent implements Parcelable {
    public long updateTime;
    public double latitude;
    public double longitude;
    public int accumCount;
    public int[] accums = new int[0];

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(updateTime);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(accumCount);
        dest.writeIntArray(accums);
    }

    public static final Creator<CmfLmuEvent> CREATOR = new Creator<CmfLmuEvent>() {
        @Override
        public CmfLmuEvent createFromParcel(Parcel in) {
            CmfLmuEvent event = new CmfLmuEvent();
            event.updateTime = in.readLong();
            event.latitude = in.readDouble();
            event.longitude = in.readDouble();
            event.accumCount = in.readInt();
            event.accums = in.createIntArray();
            return event;
        }

        @Override
        public CmfLmuEvent[] newArray(int size) {
            return new CmfLmuEvent[size];
        }
    };
}
