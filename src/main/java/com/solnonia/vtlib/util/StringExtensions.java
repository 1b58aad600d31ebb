/*
 * Static helper that hands VIN checking to the shared VinValidator instance.
 */
package com.solnonia.vtlib.util;

public final class StringExtensions {
   public static final boolean isValidVin(String $receiver) {
      return VinValidator.INSTANCE.isValidVin($receiver);
   }
}
