/*
 * Callbacks the presenter uses to drive the start-break dialog's alarm switch, break options and
 * closing.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

import com.solnonia.hos.model.impl.Country;

public interface StartBreakView {

  void cancel();

  void checkAlarm();

  void close();

  void setCountryOptions(Country country);

  void uncheckAlarm();
}
