package app.belrovan.pdf;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.util.EquipmentUtil;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DvirAssetMapper2 extends Lambda<IAsset> implements Function1<DvirForm, IAsset> {
    final EquipmentUtil assetUtil;

    DvirAssetMapper2(EquipmentUtil assetUtil) {
        super(1);
        this.assetUtil = assetUtil;
    }

    /**
     * Expects a form with a non-null equipment id; whatever EquipmentUtil returns for it is passed
     * through unchanged.
     */
    @Override
    public final IAsset invoke(DvirForm dvirForm) {
        return this.assetUtil.getAssetById(dvirForm.getEquipmentId());
    }
}
