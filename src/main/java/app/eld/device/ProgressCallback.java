/*
 * Declares one abstract hook that receives progress as a percentage.
 */
package app.eld.device;

public abstract class ProgressCallback {
    public abstract void onProgress(int percent);
}
