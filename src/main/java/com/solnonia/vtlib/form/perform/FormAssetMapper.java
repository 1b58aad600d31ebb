/*
 * One-argument Kotlin function that maps a DvirForm to the IAsset for its equipment id, looked up
 * through the equipment utility of the given DvirFinishFragment.
 */
package com.solnonia.vtlib.form.perform;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.impl.DvirForm;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FormAssetMapper extends Lambda<IAsset> implements Function1<DvirForm, IAsset> {

   final DvirFinishFragment presenter;

   FormAssetMapper(DvirFinishFragment presenter) {
      // Arity 1 matches the single DvirForm argument of invoke.
      super(1);
      this.presenter = presenter;
   }

   @Override
   public final IAsset invoke(DvirForm dvirForm) {
      return DvirFinishFragment.getEquipmentUtil(presenter).getAssetById(dvirForm.getEquipmentId());
   }
}
