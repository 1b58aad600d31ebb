/*
 * A Kotlin predicate that accepts a DVIR form only if its equipment id is not null. That is the
 * input condition documented on DvirAssetMapper3, and INSTANCE can be shared freely.
 */
package app.belrovan.pdf;

import com.solnonia.vtlib.model.impl.DvirForm;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DvirAssetPresentFilter3 extends Lambda<Boolean> implements Function1<DvirForm, Boolean> {
    public static final DvirAssetPresentFilter3 INSTANCE = new DvirAssetPresentFilter3();

    DvirAssetPresentFilter3() {
        super(1);
    }

    @Override
    public Boolean invoke(DvirForm dvirForm) {
        return Boolean.valueOf(hasAsset(dvirForm));
    }

    public final boolean hasAsset(DvirForm dvirForm) {
        // A null form itself is not handled and throws NullPointerException.
        return dvirForm.getEquipmentId() != null;
    }
}
