/*
 * Random-walk generator: each get adds a random step between minStep and maxStep to the last value
 * and clamps the result to [min, max]. The starting value is a random point in the range, rounded
 * to one decimal.
 */
package com.solnonia.vtlib.vbus.utils;

import com.solnonia.vtlib.util.FastRandom;

public class StepRandomGenerator extends AbstractRandomValue {

   private double minStep;
   private double maxStep;

   public StepRandomGenerator(double min, double max, double minStep, double maxStep) {
      super(min, max);
      this.minStep = minStep;
      this.maxStep = maxStep;
      // For example, a draw of 42.37 is rounded to 42.4 and then stored through setValue's clamp.
      setValue(Math.round(FastRandom.current().nextInRange(min, max) * 10) / 10.0);
   }

   private Double randomStep() {
      // Equal bounds give a fixed step; for example, a step of 1 to 1 adds exactly 1 on each call.
      return minStep != maxStep ? FastRandom.current().nextInRange(minStep, maxStep) : maxStep;
   }

   @Override
   protected Double nextValue() {
      // Builds on the previous rounded value, so the steps accumulate from one call to the next.
      double value = getValue() + randomStep();

      if (value > getMax()) {
         value = getMax();
      } else if (value < getMin()) {
         value = getMin();
      }

      return value;
   }
}
