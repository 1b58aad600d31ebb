/*
 * Contract for components that begin work on start and release it on dispose.
 */
package ble.gatt;

public interface Lifecycle {
    void start();

    void dispose();
}
