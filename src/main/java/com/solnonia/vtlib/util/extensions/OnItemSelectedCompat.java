package com.solnonia.vtlib.util.extensions;

import android.widget.AdapterView;

public interface OnItemSelectedCompat extends AdapterView.OnItemSelectedListener {
   /**
    * Each helper takes the listener as its first argument, so implementations can delegate to it.
    */
   public static final class Defaults {
      public static void onItemSelectedDefault(OnItemSelectedCompat listener, AdapterView<?> parent) {
         // No-op by default.
      }
   }
}
