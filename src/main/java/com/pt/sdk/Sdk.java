package com.pt.sdk;

import android.content.Context;

import com.pt.TLog;

/**
 * SDK initialization and SDK-wide shared state.
 */
public class Sdk {

    public final static String API_VERSION_LABEL = "5.6.5";
    public final static int API_LEVEL = 11;

    @SuppressWarnings("StaticFieldLeak")
    private static Sdk ourInstance = new Sdk();
    protected boolean mIsInitialized = false;
    protected String mApiKey;

    private Sdk() {
    }

    public static Sdk getInstance() {
        return ourInstance;
    }


    public String getApiKey() {
        return mApiKey;
    }

    public int initialize(Context context) {
        // Sets the flag and logs the version; always returns 0.
        mIsInitialized = true;
        TLog.i("PT", "PT SDK version:" + API_VERSION_LABEL + "," + API_LEVEL);
        return 0;
    }

    protected boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Sets the API key.
     *
     * @param apiKey the API key credential
     * @return returns the current Sdk object
     */
    public Sdk setApiKey(String apiKey) {
        // Stored as given, with no check; returns this for chaining.
        mApiKey = apiKey;
        return this;
    }
}
