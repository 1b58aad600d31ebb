/*
 * Remembers a reference latitude and longitude and measures how far a new position lies from it
 * using Location.distanceBetween. distanceTravelled stores a position itself only on the first
 * valid fix. After that the caller must call updateLastPosition to move the reference, or
 * distances keep being measured from the old point. Both methods ignore positions whose latitude
 * or longitude exceeds 180 in absolute value.
 */
package com.solnonia.vtlib.vbus.utils;

import android.location.Location;

import com.solnonia.vtlib.services.gps.ReverseGeocoder;

public final class GpsDistanceTracker {
   public static final GpsDistanceTracker.Companion Companion = new GpsDistanceTracker.Companion();
   private double lastLatitude;
   private double lastLongitude;

   public GpsDistanceTracker() {
      // NaN means no position yet; isNaN is used below because NaN never compares equal.
      this.lastLatitude = Double.NaN;
      this.lastLongitude = Double.NaN;
   }

   // Returns the distance in kilometres from the last stored position, or 0 below 100 metres.
   public final double distanceTravelled(ReverseGeocoder eldPos) {
      double maxDegrees = (double)180;
      // An out-of-range coordinate returns 0 and leaves the stored position unchanged.
      if (Math.abs(eldPos.getLatitude()) <= maxDegrees && Math.abs(eldPos.getLongitude()) <= maxDegrees) {
         double distance;
         result: {
            // An identical position returns 0 at once; a NaN reference always passes this test and
            // falls through to the first-fix branch.
            if (this.lastLatitude != eldPos.getLatitude() || this.lastLongitude != eldPos.getLongitude()) {
               if (!Double.isNaN(this.lastLatitude) && !Double.isNaN(this.lastLongitude)) {
                  float[] results = new float[1];
                  Location.distanceBetween(this.lastLatitude, this.lastLongitude, eldPos.getLatitude(), eldPos.getLongitude(), results);
                  double meters = (double)results[0];
                  // Moves under 100 m count as 0, so 99.6 m gives 0 and 250 m gives 0.25 km.
                  if (meters >= (double)100) {
                     double metersPerKm = (double) 1000;
                     Double.isNaN(meters);
                     Double.isNaN(metersPerKm);
                     distance = meters / metersPerKm;
                     break result;
                  }
               } else {
                  // The first valid fix is stored as the reference and 0 is returned.
                  this.updateLastPosition(eldPos);
               }
            }

            distance = (double)0;
         }

         return distance;
      } else {
         return (double)0;
      }
   }

   public final void updateLastPosition(ReverseGeocoder eldPos) {
      double maxDegrees = (double)180;
      if (Math.abs(eldPos.getLatitude()) <= maxDegrees && Math.abs(eldPos.getLongitude()) <= maxDegrees) {
         this.lastLatitude = eldPos.getLatitude();
         this.lastLongitude = eldPos.getLongitude();
      }

   }

   public static final class Companion {
      private Companion() {
      }
   }
}
