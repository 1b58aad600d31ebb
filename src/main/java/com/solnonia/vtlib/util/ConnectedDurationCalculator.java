/*
 * Works out how long an asset has been connected, counting from the begin timestamp of its open
 * connection record up to the current time.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.impl.DeviceManagerConnectionStatus;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class ConnectedDurationCalculator {
   private final DeviceManagerConnectionDbHelper dbHelper;

   public ConnectedDurationCalculator(DeviceManagerConnectionDbHelper dbHelper) {
      super();
      this.dbHelper = dbHelper;
   }

   public final Duration getConnectedDuration(IAsset asset) {
      if(asset == null) {
         Duration zero = Duration.ZERO;
         return zero;
      } else {
         // A null status means the asset has no open connection, so the result is zero rather than
         // an error; e.g. begin 10:00 and now 10:45 gives 45 minutes.
         DeviceManagerConnectionStatus status = this.dbHelper.findOpenByAssetId(asset.getId());
         Duration duration;
         if(status != null) {
            duration = new Duration(status.getBeginTimestamp(), DateTime.now());
         } else {
            duration = Duration.ZERO;
         }

         return duration;
      }
   }
}
