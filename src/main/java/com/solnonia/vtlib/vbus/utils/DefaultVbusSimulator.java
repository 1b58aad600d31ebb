/*
 * Simulator preset with a fixed five-step cycle: power on for 10 seconds, driving for 60 minutes,
 * off duty for 30, on duty for 45, then power off for 10 seconds. After power off, the parent's
 * advanceAction wraps back to power on.
 */
package com.solnonia.vtlib.vbus.utils;

import java.util.concurrent.TimeUnit;

public class DefaultVbusSimulator extends VbusSimulator {

   public DefaultVbusSimulator() {
      super();

      getActions().add(new PowerOnAction(new ConstantGenerator<>(10d), TimeUnit.SECONDS));
      getActions().add(new DrivingAction(new ConstantGenerator<>(60d), TimeUnit.MINUTES));
      getActions().add(new OffDutyAction(new ConstantGenerator<>(30d), TimeUnit.MINUTES));
      getActions().add(new OnDutyAction(new ConstantGenerator<>(45d), TimeUnit.MINUTES));
      getActions().add(new PowerOffAction(new ConstantGenerator<>(10d), TimeUnit.SECONDS));

      // Starting the first action sets the start time and duration that advanceAction's isExpired
      // check reads on the first generateVbusData call.
      getActions().get(0).start();
   }

}
