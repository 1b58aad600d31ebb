/*
 * Engine on/off state; DataRecord picks ENGINE_ON only for a leading '1'.
 */
package app.eld.device;

public enum EngineState {
    ENGINE_OFF,
    ENGINE_ON
}
