/*
 * Background job that refreshes the inspections attached to every card. For each item it gets the
 * daily for that date from the fragment's HOS algorithm. It then collects the daily's main asset
 * id plus the id of every listed asset. Finally it asks the DVIR utility for the inspections of
 * those assets, for the current user server id and the daily's signed date and time. The call
 * returns Kotlin's Unit as its result.
 */
package app.driverlog;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import org.joda.time.DateTime;

final class DvirSyncCallable<V> implements Callable {
   final DriverLogCardFragment owner;

   @Override
   public Object call() {
      this.attachInspections();
      return Unit.INSTANCE;
   }

   public final void attachInspections() {
      // The adapter's log list serves as the lock, so the list is not walked while other code that
      // holds the same lock changes it.
      synchronized(DriverLogCardFragment.getDriverLogAdapter(this.owner).getDriverLogs()) {
         for (DriverLogAdapter.DriverLogItem driverLog : DriverLogCardFragment.getDriverLogAdapter(this.owner).getDriverLogs()) {
            IDriverDaily daily = this.owner.getHosAlg().getDaily(driverLog.getLogDate());
            IModel asset = daily.getAsset();
            List<Long> assetIds = new ArrayList<>();
            // A daily without a main asset contributes only its listed ids. Duplicates are kept:
            // if main asset 7 is also listed, the ids are [7, 7].
            if (asset != null) {
               assetIds.add(Long.valueOf(asset.getId()));
            }

            Iterable assets = daily.getAssetList();
            // The capacity hint is the list's size when it is a collection, else 10.
            Collection listedIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(assets, 10));
            for (IAsset listedAsset : (Iterable<IAsset>) assets) {
               listedIds.add(listedAsset.getId());
            }
            assetIds.addAll(listedIds);

            DateTime signedDate = daily.getSignedDate();
            DateTime signedTime = daily.getSignedTime();
            driverLog.setInspections(DriverLogCardFragment.getDvirUtil(this.owner).getDvirsForAssets(assetIds, this.owner.getUserServerId(), signedDate, signedTime));
         }
      }
   }

   DvirSyncCallable(DriverLogCardFragment fragment) {
      this.owner = fragment;
   }
}
