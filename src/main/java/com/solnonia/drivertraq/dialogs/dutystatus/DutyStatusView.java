/*
 * Screen operations for the duty status dialog, such as dismissing or refreshing it.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

public interface DutyStatusView {
    void dismissDialog();
    void hideKeyboard();
    void refresh();
    void setLocation(String location);
    void showProgress();
}
