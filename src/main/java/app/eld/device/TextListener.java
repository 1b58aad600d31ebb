/*
 * Callback that receives results as a single plain-text string.
 */
package app.eld.device;

public abstract class TextListener {
    public abstract void onText(String text);
}
