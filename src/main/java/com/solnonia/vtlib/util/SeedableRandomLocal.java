/*
 * Gives each thread its own FastRandom, created on that thread's first get().
 */
package com.solnonia.vtlib.util;

final class SeedableRandomLocal extends ThreadLocal<FastRandom> {
    @Override
    protected FastRandom initialValue() {
        return new FastRandom();
    }
}
