/*
 * Produces synthetic VbusData snapshots. Each generateVbusData call first advances a cycle of
 * timed actions, then draws one value from every generator. Each action's start replaces the speed
 * and rpm generators, so the active action shapes those two fields, while the other fields either
 * walk step by step or are drawn at random in their range on each call. The actions list starts
 * empty: an action must be added and started before generateVbusData is called, because
 * advanceAction reads actions.get(currentIndex) and isExpired needs a start time.
 */
package com.solnonia.vtlib.vbus.utils;

import android.util.Log;

import com.solnonia.vtlib.model.impl.VbusData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class VbusSimulator implements VbusAction {

   /**
    * Used as the log tag by the actions.
    */
   private final String name = "RandomVbus";
   /**
    * getActions casts this to List<TimedAction> so that callers can add actions to it.
    */
   private List<? extends TimedAction> actions = new ArrayList<TimedAction>();
   /**
    * Index of the running action, starting at 0.
    */
   private int currentIndex;

   public VbusSimulator() {

   }

   private final RandomRangeValue batteryVoltage = new RandomRangeValue(12, 14);
   /**
    * Values from 0 to 2 are truncated by intValue later, so a draw of 1.73 gives gear 1;
    * engineStatus, gpsStatus, protocolState and seatbeltState are read the same way.
    */
   private final RandomRangeValue gearPosition = new RandomRangeValue(0, 2);
   private final StepRandomGenerator throttlePosition = new StepRandomGenerator(0, 100, -5, 5);
   /**
    * Not final: every action's start replaces it.
    */
   private ValueGenerator<Double> rpmGenerator = new RandomRangeValue(0, 5000);
   /**
    * The step is exactly 1, so the reading rises by 1 on each call until it is clamped at 100000.
    */
   private final StepRandomGenerator odometer = new StepRandomGenerator(0, 100000, 1, 1);
   private final RandomRangeValue oilPressure = new RandomRangeValue(5, 10);
   /**
    * Steps between -1 and -0.001 move the level downward until the floor of 0 holds it.
    */
   private final StepRandomGenerator fuelLevel = new StepRandomGenerator(0, 100, -1, -0.001);
   private final RandomRangeValue fuelRate = new RandomRangeValue(0, 1000);
   /**
    * Steps between 0 and 0.1 never lower the value, so it only rises or stays until it reaches
    * 100.
    */
   private final StepRandomGenerator engineLoad = new StepRandomGenerator(0, 100, 0, 0.1);
   private final StepRandomGenerator trueOdometer = new StepRandomGenerator(0, 100000, 0, 1);
   private final StepRandomGenerator derivedOdometer = new StepRandomGenerator(0, 100000, 0, 1);
   private final RandomRangeValue engineStatus = new RandomRangeValue(0, 2);
   private final StepRandomGenerator coolantTemp = new StepRandomGenerator(35, 45, 0, 0.01);
   private final StepRandomGenerator signalStrength = new StepRandomGenerator(-120, -65, 0, 0.1);
   /**
    * A fixed step of 0.03 per call.
    */
   private final StepRandomGenerator vehicleSpeed = new StepRandomGenerator(0, 1000, 0.03, 0.03);
   /**
    * The value moves by up to 20 in either direction per call and is clamped to 0 to 1000.
    */
   private final StepRandomGenerator acceleration = new StepRandomGenerator(0, 1000, -20, 20);
   private final RandomRangeValue gpsStatus = new RandomRangeValue(0, 2);
   private final RandomRangeValue protocolState = new RandomRangeValue(0, 2);
   private final RandomRangeValue fuelPercent = new RandomRangeValue(0, 100);
   private final RandomRangeValue heading = new RandomRangeValue(0, 126);
   private final StepRandomGenerator tripDistance = new StepRandomGenerator(0, 10000, 1, 1);
   private final StepRandomGenerator pedalPosition = new StepRandomGenerator(0, 100, 0, 0.1);
   private final StepRandomGenerator engineRunTime = new StepRandomGenerator(0, 1000000, 1, 1);
   private final RandomRangeValue seatbeltState = new RandomRangeValue(0, 2);
   /**
    * Replaced by each action's start, like rpmGenerator.
    */
   private ValueGenerator<Double> speedGenerator = new RandomRangeValue(0, 200);

   // Moves on to the next action (wrapping around) once the current one has run its duration
   private void advanceAction() {
      // Only the current action is checked, so at most one step is taken per call. For example,
      // once PowerOffAction at index 4 of 5 expires, the index becomes 5, wraps to 0, and
      // PowerOnAction is restarted.
      TimedAction action = actions.get(currentIndex);
      if (action.isExpired()) {
         currentIndex++;
         if (currentIndex >= actions.size()) currentIndex = 0;
         actions.get(currentIndex).start();
      }

   }


   /**
    * Returns the live list, so adding to it changes the cycle.
    */
   public List<TimedAction> getActions() {
      return (List<TimedAction>) actions;
   }

   public VbusData generateVbusData() {
      // Advancing first makes speed and rpm in this snapshot reflect a newly started action.
      advanceAction();

      // One timestamp is shared by every time field in the snapshot.
      DateTime now = DateTime.now();

      VbusData data = new VbusData();

      data.setManagerName("SimulatorManager");
      data.setBatteryVoltage(batteryVoltage.get());
      data.setThrottlePosition(throttlePosition.get());
      data.setAcceleration(acceleration.get());
      data.setRpm(rpmGenerator.get());
      data.setRpmTime(now);
      data.setOdometer(odometer.get());
      data.setOdometerTime(now);
      data.setVersion("1.0.0");
      data.setOilPressure(oilPressure.get());
      // intValue truncates; for example, 57.9 becomes 57.
      data.setFuelLevel(fuelLevel.get().intValue());
      data.setFuelRate(fuelRate.get());
      data.setEngineLoad(engineLoad.get());
      data.setTrueOdometer(trueOdometer.get());
      data.setDerivedOdometer(derivedOdometer.get());
      // True only when the truncated value is 1; the same rule applies to gpsStatus and
      // protocolState.
      data.setEngineStatus(engineStatus.get().intValue() == 1);
      data.setCoolantTemp(coolantTemp.get());
      data.setSignalStrength(signalStrength.get());
      data.setSignalStrengthTime(now);
      data.setVehicleSpeed(vehicleSpeed.get());
      data.setVehicleSpeedTime(now);
      data.setGearPosition(gearPosition.get().intValue());
      data.setGpsStatus(gpsStatus.get().intValue() == 1);
      data.setProtocolState(protocolState.get().intValue() == 1);
      data.setFuelPercent(fuelPercent.get());
      data.setFuelPercentTime(now);
      data.setHeading(heading.get().intValue());
      data.setTripDistance(tripDistance.get());
      data.setEngineRunTime(engineRunTime.get());
      data.setSeatbeltState(seatbeltState.get().intValue());
      data.setSpeed(speedGenerator.get());
      data.setSpeedTime(now);
      // Every snapshot carries the same VIN string.
      data.setVin("3B7HC13Z2WG155910");

      return data;
   }


   /**
    * Action with movement: each start installs new generators with speed in the range 100 to 150
    * and rpm in the range 1500 to 7000.
    */
   public final class DrivingAction extends TimedAction {

      public DrivingAction(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
         super(valueGenerator, timeUnit);
      }

      @Override
      public void start() {
         super.start();
         // Logged after super.start, so the duration shown is the one just computed.
         Log.i(name, "DrivingAction: " + (getDuration() != null ? getDuration().toString() : null));
         speedGenerator = new RandomRangeValue(100, 150);
         rpmGenerator = new RandomRangeValue(1500, 7000);
      }
   }

   public final class OnDutyAction extends TimedAction {
      //On duty , engine on, no movement

      public OnDutyAction(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
         super(valueGenerator, timeUnit);
      }

      @Override
      public void start() {
         super.start();
         Log.i(name, "OnDutyAction: " + (getDuration() != null ? getDuration().toString() : null));
         // Sets the same speed and rpm as PowerOnAction; the two differ only in their log text and
         // the duration the caller gives them.
         speedGenerator = new ConstantGenerator<>(0d);
         rpmGenerator = new ConstantGenerator<>(1500d);
      }
   }

   public final class OffDutyAction extends TimedAction {
      //Off duty, engine off, no movement

      public OffDutyAction(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
         super(valueGenerator, timeUnit);
      }

      @Override
      public void start() {
         super.start();
         Log.i(name, "OffDutyAction: " + (getDuration() != null ? getDuration().toString() : null));
         // Sets the same speed and rpm as PowerOffAction.
         speedGenerator = new ConstantGenerator<>(0d);
         rpmGenerator = new ConstantGenerator<>(0d);
      }
   }

   public final class PowerOnAction extends TimedAction {
      //power on, idle rpm, no movement

      public PowerOnAction(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
         super(valueGenerator, timeUnit);
      }

      @Override
      public void start() {
         super.start();
         Log.i(name, "PowerOnAction: " + (getDuration() != null ? getDuration().toString() : null));
         speedGenerator = new ConstantGenerator<>(0d);
         rpmGenerator = new ConstantGenerator<>(1500d);
      }

   }

   public final class PowerOffAction extends TimedAction {
      //power off , no rpm, no movement

      public PowerOffAction(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
         super(valueGenerator, timeUnit);
      }

      @Override
      public void start() {
         super.start();
         Log.i(name, "PowerOffAction: " + (getDuration() != null ? getDuration().toString() : null));
         speedGenerator = new ConstantGenerator<>(0d);
         rpmGenerator = new ConstantGenerator<>(0d);
      }
   }


   /**
    * Inner class, so each action can replace the enclosing simulator's generators. The duration is
    * read from valueGenerator again on every start, so a generator that is not constant can give
    * each run a different length.
    */
   public abstract class TimedAction {

      private final ValueGenerator<Double> valueGenerator;

      private final TimeUnit timeUnit;

      private DateTime startTime;

      private Duration duration;

      public TimedAction(ValueGenerator<Double> valueGenerator, TimeUnit timeUnit) {
         this.valueGenerator = valueGenerator;
         this.timeUnit = timeUnit;
      }


      private void updateDuration() {
         // longValue truncates, so a drawn 10.9 becomes a duration of 10 units.
         long durationLong = valueGenerator.get().longValue();
         switch (timeUnit) {
            case DAYS:
               duration = Duration.standardDays(durationLong);
               break;
            case HOURS:
               duration = Duration.standardHours(durationLong);
               break;
            case MINUTES:
               duration = Duration.standardMinutes(durationLong);
               break;
            case SECONDS:
               duration = Duration.standardSeconds(durationLong);
               break;
            case MILLISECONDS:
               duration = Duration.millis(durationLong);
               break;
            // Any other unit, such as MICROSECONDS or NANOSECONDS, is treated as minutes.
            default:
               duration = Duration.standardMinutes(durationLong);
               break;
         }
      }

      public void start() {
         // Records the start time before updateDuration sets the duration; isExpired reads both.
         startTime = DateTime.now();
         updateDuration();
      }

      public final Duration getDuration() {
         return duration;
      }

      public final boolean isExpired() {
         // The comparison is strict: the action expires only once the elapsed time is strictly
         // longer than its duration.
         Duration diff = new Duration(startTime, DateTime.now());
         return diff.isLongerThan(duration);
      }
   }
}
