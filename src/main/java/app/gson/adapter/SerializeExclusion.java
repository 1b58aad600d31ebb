/*
 * Gson exclusion rule for writing, registered by DriverCalcAdapter on its private Gson. A field is
 * skipped only when it carries @Expose with serialize set to false, and no class is skipped.
 */
package app.gson.adapter;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

class SerializeExclusion implements ExclusionStrategy {
    // Skips fields whose @Expose annotation turns serialization off
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        Expose expose = f.getAnnotation(Expose.class);
        
        if (expose != null) {
            if (expose.serialize()) {
                return false;
            }
            else {
                return true;
            }
        }
        
        // Fields without @Expose are written normally, so unannotated fields are never excluded.
        return false;
    }
    
    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
    
    SerializeExclusion(DriverCalcAdapter adapter) {
        this.owner = adapter;
    }

    final DriverCalcAdapter owner;
}
