/*
 * Parsed exactly as CachedLocationRecord; this subclass adds no fields or behavior.
 */
package app.eld.device;

public class MotionStopRecord extends CachedLocationRecord {
    MotionStopRecord(String responseText){
        super(responseText);
    }
}
