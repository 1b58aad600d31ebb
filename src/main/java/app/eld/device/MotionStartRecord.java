/*
 * A cached location record that its parent parses unchanged; only its class differs.
 */
package app.eld.device;

public class MotionStartRecord extends CachedLocationRecord {
    MotionStartRecord(String responseText){
        super(responseText);
    }
}
