/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.solnonia.vtlib.util;

class UtilMarker {
}
