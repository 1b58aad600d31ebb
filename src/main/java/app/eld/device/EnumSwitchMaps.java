/*
 * Declares an empty package-level class with no fields or methods.
 */
package app.eld.device;

class EnumSwitchMaps {
}
