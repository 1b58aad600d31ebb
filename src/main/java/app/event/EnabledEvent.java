/*
 * Immutable event carrying a single enabled flag set at construction.
 */
package app.event;

public final class EnabledEvent {
    private final boolean enabled;

    public EnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
