package com.solnonia.drivertraq.dvir;

/**
 * Holds no state, so the one shared INSTANCE serves every caller; returns the detail's name.
 */
final class NameSelector extends kotlin.f.b.l<String> implements kotlin.f.a.b_2<DvirDetails, String> {
    public static final NameSelector INSTANCE = new NameSelector();

    NameSelector() {
        super(1);
    }

    @Override
    public final String a(DvirDetails dvirDetails) {
        return dvirDetails.getName();
    }
}
