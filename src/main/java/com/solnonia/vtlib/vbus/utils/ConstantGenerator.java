/*
 * Generator that returns the one value given to its constructor on every get call.
 */
package com.solnonia.vtlib.vbus.utils;

public class ConstantGenerator<T> implements ValueGenerator<T> {

   private T value;

   public ConstantGenerator(T value) {
      this.value = value;
   }


   @Override
   public T get() {
      return getValue();
   }

   public T getValue() {
      return this.value;
   }
}
