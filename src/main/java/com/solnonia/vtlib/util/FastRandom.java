/*
 * A per-thread random generator reached through current(), running the same 48-bit linear
 * congruential step as java.util.Random on a plain field, with seeding allowed only during
 * construction.
 */
package com.solnonia.vtlib.util;

import java.util.Random;

public class FastRandom extends Random {
    private static final ThreadLocal<FastRandom> perThreadInstance = new SeedableRandomLocal();
    // Still false while Random's constructor seeds the instance, locked afterwards
    boolean seedLocked = true;
    private long seed;

    FastRandom() {
    }

    public static FastRandom current() {
        return perThreadInstance.get();
    }

    @Override
    protected int next(int nbits) {
        long x = this.seed;
        x = (x * 25214903917L + 11L) & 281474976710655L;
        this.seed = x;
        // Returns the top nbits of the 48-bit state; for nbits 32 the shift is 16.
        return (int) (x >>> 48 - nbits);
    }

    @Override
    public void setSeed(long seed) {
        if (this.seedLocked) {
            throw new UnsupportedOperationException();
        } else {
            this.seed = (seed ^ 25214903917L) & 281474976710655L;
        }
    }

    public double nextInRange(double minimum, double maximum) {
        if (minimum >= maximum) {
            throw new IllegalArgumentException();
        } else {
            // nextDouble lies in [0, 1), so minimum 2 and maximum 5 give values from 2 up to but
            // not including 5.
            return this.nextDouble() * (maximum - minimum) + minimum;
        }
    }
}
