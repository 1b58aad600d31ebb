/*
 * Supplies a one-argument Kotlin function that turns an asset into the text form of its server id,
 * shared through the single static instance.
 */
package app.api.adapter;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AssetIdMapper extends Lambda<String> implements Function1<IAsset, String> {
   public static final AssetIdMapper instance = new AssetIdMapper();

   @Override
   public final String invoke(IAsset asset) {
      return String.valueOf(asset.getServerId());
   }

   AssetIdMapper() {
      // Passes the function's arity, one argument, to the Kotlin lambda base.
      super(1);
   }
}
