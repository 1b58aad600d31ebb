/*
 * Gson ExclusionStrategy whose shouldSkipClass returns false for every class, so exclusion happens
 * only per field, and a field without @Expose is never skipped.
 */
package app.di.providers;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Expose;

/** Skips fields whose {@link Expose} annotation disables deserialization. */
final class DeserializeExclusionStrategy implements ExclusionStrategy {

  @Override
  public boolean shouldSkipClass(Class<?> clazz) {
    return false;
  }

  @Override
  public boolean shouldSkipField(FieldAttributes fieldAttributes) {
    Expose expose = fieldAttributes.getAnnotation(Expose.class);

    return expose != null && !expose.deserialize();
  }
}
