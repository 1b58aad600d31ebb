package com.priratia.wqlib;

import android.content.Context;

/**
 * Receives the data messages of the type it was registered for with WQServiceClient.
 */
public interface DataHandler {
    void onData(Context context, DataMessage message);
}
