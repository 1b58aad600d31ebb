/*
 * Base for numeric generators that keep a current value inside a fixed range. Subclasses supply
 * nextValue. get rounds that value to three decimals and stores it as the new current value, which
 * subclasses can read back through getValue.
 */
package com.solnonia.vtlib.vbus.utils;

public abstract class AbstractRandomValue implements ValueGenerator<Double> {

   /**
    * Stays 0.0 until the first get or setValue call.
    */
   private double currentValue;
   private double minValue;
   private double maxValue;

   public AbstractRandomValue(Double min, Double max) {
      this.minValue = min;
      this.maxValue = max;
   }

   public Double getValue() {
      return this.currentValue;
   }

   protected abstract Double nextValue();

   public Double getMax() {
      return this.maxValue;
   }

   public Double getMin() {
      return this.minValue;
   }

   /**
    * Clamps into [min, max]; for example, with a range of 0 to 100, an input of 120 is stored as
    * 100.
    */
   public void setValue(double newValue) {

      if (newValue > maxValue) {
         this.currentValue = maxValue;
      } else if (newValue < minValue) {
         this.currentValue = minValue;
      } else {
         this.currentValue = newValue;
      }
   }

   @Override
   public Double get() {
      // Multiplying by 1000, rounding and dividing keeps three decimals: 12.34567 becomes
      // 12345.67, then 12346, then 12.346. The result is stored directly, without the clamping
      // that setValue applies.
      currentValue = (double) Math.round(nextValue() * 1000l) / 1000l;

      return currentValue;
   }
}
