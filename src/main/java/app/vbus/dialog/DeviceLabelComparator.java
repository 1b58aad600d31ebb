/*
 * Orders VbusDeviceType values by label; a null label sorts before any non-null one, and elements
 * of another type fail with ClassCastException.
 */
package app.vbus.dialog;

import java.util.Comparator;

import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;

public final class DeviceLabelComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T first, T second) {
      return kotlin.comparisons.ComparisonsKt.compareValues(((VbusDeviceType)first).getLabel(), ((VbusDeviceType)second).getLabel());
   }
}
