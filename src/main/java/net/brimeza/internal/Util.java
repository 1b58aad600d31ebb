package net.brimeza.internal;

public final class Util {
    private Util() {
    }

    /** Null-safe equality. */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
