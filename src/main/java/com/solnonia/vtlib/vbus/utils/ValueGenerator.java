/*
 * A source that yields a value of type T on each get call.
 */
package com.solnonia.vtlib.vbus.utils;

public interface ValueGenerator<T> {
   T get();
}
