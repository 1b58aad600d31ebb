/*
 * Kotlin function object that maps a DVIR form id to the stored form, read through the owning
 * EquipmentUtil's form provider.
 */
package com.solnonia.vtlib.util;

import com.solnonia.vtlib.model.impl.DvirForm;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DvirFormLookup extends Lambda implements Function1 {
    public final DvirForm invoke(long formId) {
        return EquipmentUtil.getDvirFormDbHelper(this.owner).findById(Long.valueOf(formId));
    }

    @Override
    public Object invoke(Object formId) {
        return this.invoke(((Number) formId).longValue());
    }

    DvirFormLookup(EquipmentUtil owner) {
        super(1);
        this.owner = owner;
    }

    final EquipmentUtil owner;
}
