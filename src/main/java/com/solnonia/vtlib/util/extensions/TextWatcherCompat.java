/*
 * Makes all three TextWatcher callbacks optional by giving each an empty default, so implementers
 * override only what they need. DefaultImpls and Defaults each repeat the three no-ops as static
 * methods that take the watcher as the first argument. They read no arguments and do not call the
 * interface defaults.
 */
package com.solnonia.vtlib.util.extensions;

import android.text.Editable;
import android.text.TextWatcher;

public interface TextWatcherCompat extends TextWatcher {
   @Override
   default void afterTextChanged(Editable s) {
   }

   @Override
   default void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   default void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   /**
    * Static counterparts of the defaults above; each ignores the watcher and the text arguments.
    */
   public static final class DefaultImpls {
      public static void afterTextChanged(TextWatcherCompat watcher, Editable s) {
      }

      public static void beforeTextChanged(TextWatcherCompat watcher, CharSequence s, int start, int count, int after) {
      }

      public static void onTextChanged(TextWatcherCompat watcher, CharSequence s, int start, int before, int count) {
      }
   }

   // No-op default implementations.
   public static final class Defaults {
      /**
       * Same no-ops as DefaultImpls, differing only in the Default suffix on the names.
       */
      public static void afterTextChangedDefault(TextWatcherCompat watcher, Editable s) {
      }

      public static void beforeTextChangedDefault(TextWatcherCompat watcher, CharSequence s, int start, int count, int after) {
      }

      public static void onTextChangedDefault(TextWatcherCompat watcher, CharSequence s, int start, int before, int count) {
      }
   }
}
