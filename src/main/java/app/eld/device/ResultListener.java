/*
 * Callback that receives results either as text or as a list of PrioritizedDevice entries.
 */
package app.eld.device;

import java.util.ArrayList;

@SuppressWarnings("unused")
public abstract class ResultListener {
    public abstract void onText(String text);
    public abstract void onEntries(ArrayList<PrioritizedDevice> entries);
}
