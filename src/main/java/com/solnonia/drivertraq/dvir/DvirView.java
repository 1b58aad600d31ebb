/*
 * Screen contract for showing loading, errors and lists of DVIR details.
 */
package com.solnonia.drivertraq.dvir;

import java.util.List;

public interface DvirView {
    void showLoading();
    void hideLoading();
    void showError(String error);
    void showDvirs(List<DvirDetails> dvirs);
}
