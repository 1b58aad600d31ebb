/*
 * Declares an empty class with no members, visible only inside this media package.
 */
package com.solnonia.vtlib.media;

class ReservedMediaMarker {
}
