package com.solnonia.vtlib.model.lytx;

/**
 * One JSON message of the Lytx device; only the HOS part is read.
 */
public final class MsgContainer {
    private Hos hos;

    public final Hos getHos() {
        return this.hos;
    }
}
