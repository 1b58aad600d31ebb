/*
 * Gson exclusion rule for reading, registered by DriverCalcAdapter on its private Gson. A field is
 * skipped only when it carries @Expose with deserialize set to false, and no class is skipped.
 */
package app.gson.adapter;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

class DeserializeExclusion implements ExclusionStrategy {
    
    DeserializeExclusion(DriverCalcAdapter adapter) {
        this.owner = adapter;
    }
    
    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
    
    // Skips fields whose @Expose annotation turns deserialization off
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        Expose expose = f.getAnnotation(Expose.class);
        
        if (expose != null) {
            if (expose.deserialize()) {
                return false;
            }
            else {
                return true;
            }
        }
        
        // Fields without @Expose are read normally, so unannotated fields are never excluded.
        return false;
    }
    
    final DriverCalcAdapter owner;

    
}
