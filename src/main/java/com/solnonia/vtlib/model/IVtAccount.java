package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;

/**
 * isActive and isEnabled are separate flags: the background (driving) and the foreground (shown) account.
 */
public interface IVtAccount extends IModel {
    String getAccountKey();

    String getAccountName();

    boolean isForegroundAccount();

    void setForegroundAccount(boolean foreground);

    boolean isBackgroundAccount();

    void setBackgroundAccount(boolean background);

    boolean isActive();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void setSynced(boolean synced);
}
