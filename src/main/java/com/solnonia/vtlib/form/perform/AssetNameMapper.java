/*
 * One-argument Kotlin function that maps an IAsset to its name; it holds no state, so the single
 * shared INSTANCE can serve all uses.
 */
package com.solnonia.vtlib.form.perform;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetNameMapper extends Lambda<String> implements Function1<IAsset, String> {

   public static final AssetNameMapper INSTANCE = new AssetNameMapper();


   AssetNameMapper() {
      super(1);
   }

   @Override
   public final String invoke(IAsset asset) {
      return asset.getName();
   }
}
