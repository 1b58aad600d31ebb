package com.solnonia.drivertraq.dvir;

/**
 * Function that returns a DvirDetails' name. It holds no state, so the single shared INSTANCE
 * serves every caller.
 */
final class NameSelector extends kotlin.jvm.internal.Lambda<String> implements kotlin.jvm.functions.Function1<DvirDetails, String> {
    public static final NameSelector INSTANCE = new NameSelector();

    NameSelector() {
        super(1);
    }

    @Override
    public final String invoke(DvirDetails dvirDetails) {
        return dvirDetails.getName();
    }
}
