/*
 * Gives onNothingSelected an empty default so that implementers write only onItemSelected;
 * DefaultImpls repeats that no-op as a static method taking the listener explicitly.
 */
package com.solnonia.vtlib.util.extensions;

import android.widget.AdapterView;

public interface OnItemSelectedCompat extends AdapterView.OnItemSelectedListener {
   @Override
   default void onNothingSelected(AdapterView<?> parent) {
   }

   public static final class DefaultImpls {
      public static void onNothingSelected(OnItemSelectedCompat listener, AdapterView<?> parent) {
         // No-op by default.
      }
   }
}
