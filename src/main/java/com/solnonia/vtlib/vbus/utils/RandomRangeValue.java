/*
 * Generator that draws a new value within [min, max] on each get call. The constructor calls get
 * once, so getValue holds a value right after construction.
 */
package com.solnonia.vtlib.vbus.utils;

import com.solnonia.vtlib.util.FastRandom;

public class RandomRangeValue extends AbstractRandomValue {

   public RandomRangeValue(double min, double max) {
      super(min, max);
      get();
   }

   @Override
   protected Double nextValue() {
      // When the bounds are equal, the bound is returned without drawing a random number.
      return getMin().equals(getMax()) ? getMax() : FastRandom.current().nextInRange(getMin(), getMax());
   }

}
