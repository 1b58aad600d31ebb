package app.lazy;

/**
 * Holds a value that take hands out once; getValue keeps returning it either way.
 */
public class SingleUseValue<T> {

  public SingleUseValue(T value) {
    this.value = value;
  }

  // Hands out the value on the first call only, null afterwards
  public final T take() {
    if (consumed) {
      return null;
    }
    this.consumed = true;
    return value;
  }

  /**
   * Reads without consuming, so a later take still returns the value if it was never taken.
   */
  public final T getValue() {
    return value;
  }

  private boolean consumed;

  private final T value;
}
