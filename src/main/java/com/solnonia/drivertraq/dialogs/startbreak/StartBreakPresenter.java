/*
 * Presenter contract for the start-break dialog: attach a view, cancel, or start a chosen break.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

public interface StartBreakPresenter {

  void attachView(StartBreakView startBreakView);

  void cancel();

  void startBreak(long breakTypeId, String breakType, boolean turnOnAutoLogout);
}
