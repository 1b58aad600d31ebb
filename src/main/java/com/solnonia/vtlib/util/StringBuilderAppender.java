package com.solnonia.vtlib.util;

final class StringBuilderAppender extends kotlin.f.b.l implements kotlin.f.a.b_2 {

    StringBuilderAppender(StringBuilder $receiver) {
        super(1);
        this.builder = $receiver;
    }

    @Override
    public Object a(Object p1) {
        append((String) p1);
        return kotlin.p.a;
    }

    public final void append(String it) {
        builder.append(it);
    }

    final StringBuilder builder;
}
