/*
 * A one-argument function that casts its argument to String, appends it to the wrapped
 * StringBuilder and returns kotlin.Unit; a non-String argument throws ClassCastException.
 */
package com.solnonia.vtlib.util;

final class StringBuilderAppender extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    StringBuilderAppender(StringBuilder $receiver) {
        super(1);
        this.builder = $receiver;
    }

    @Override
    public Object invoke(Object p1) {
        append((String) p1);
        return kotlin.Unit.INSTANCE;
    }

    public final void append(String it) {
        builder.append(it);
    }

    final StringBuilder builder;
}
