package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;

/**
 * isActive and isEnabled are separate flags; only enabled has a setter.
 */
public interface IVtAccount extends IModel {
    String getAccountKey();

    boolean isActive();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void setSynced(boolean synced);
}
