/*
 * Maps each parameter constant to a fixed UUID and finds a constant from the text form of its
 * UUID.
 */
package com.solnonia.vtlib.vbus.utils;

import java.util.UUID;

public enum XirgoParam {

   GPS_INFO("e7737830-1018-11e6-a148-3e1d05defe78"),
   VEHICLE_SPEED("5eed6ea2-0390-11e5-8418-1697f925ec7b"),
   TRUE_ODOMETER("5eed6d4e-0390-11e5-8418-1697f925ec7b"),
   DERIVED_ODOMETER("5eed6719-0390-11e5-8418-1697f925ec7b"),
   ENGINE_STATUS("5eed665c-0390-11e5-8418-1697f925ec7b"),
   RPM("31e6e24b-f2fb-4bb9-a16b-9d17a9c4e4ad"),
   PROTOCOL("5eed6477-0390-11e5-8418-1697f925ec7b"),
   VIN("a9b9f487-5e60-43d5-a249-4d1d3f317d7e"),
   ENGINE_HOURS("95dbace5-fcee-467f-bbe9-fe42e195bb04"),
   VEHICLE_MOVING_INDICATOR("5eed659a-0390-11e5-8418-1697f925ec7b"),
   ECM_STATUS("5eed70e6-0390-11e5-8418-1697f925ec7b"),
   FUEL_LEVEL("1c3917a6-7d33-4152-9a33-858b6f1fc99b"),
   ENGINE_RUN_TIME("b71eb3aa-4ed7-4990-ab22-ced09cf58f34");

   private String uuid;

   XirgoParam(String uuid) {
      this.uuid = uuid;
   }


   /**
    * Linear scan that parses each stored UUID and compares its canonical lowercase text with the
    * argument. An uppercase or otherwise different spelling does not match, and the method returns
    * null when no constant matches.
    */
   public static XirgoParam getXirgoParamByUUID(String nexusId) {
      for (XirgoParam param : values()) {
         if (param.getUuid().toString().equals(nexusId)) {
            return param;
         }
      }
      return null;
   }

   public UUID getUuid() {
      // Parses the string again on every call instead of keeping a parsed UUID.
      return UUID.fromString(uuid);
   }
}
