/*
 * Callback that receives a status message and whether a retry follows.
 */
package app.bluetooth;

public interface StatusCallback {
    void notifyStatus(String message, boolean retrying);
}
