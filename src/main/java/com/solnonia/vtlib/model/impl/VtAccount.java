package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.model.IVtAccount;

public final class VtAccount extends Model implements IVtAccount {

    /**
     * Starts false, since the constructor sets only the foreground flag; setBackgroundAccount and
     * setEnabled change it.
     */
    private boolean isBackgroundAccount;
    private final String accountName;
    private boolean isForegroundAccount;

    public VtAccount(String accountName, boolean isForegroundAccount) {
        this.accountName = accountName;
        this.isForegroundAccount = isForegroundAccount;
    }

    @Override
    public boolean isBackgroundAccount() {
        return isBackgroundAccount;
    }

    @Override
    public boolean isForegroundAccount() {
        return isForegroundAccount;
    }

    @Override
    public void setBackgroundAccount(boolean isBackgroundAccount) {
        this.isBackgroundAccount = isBackgroundAccount;
    }

    /**
     * The key is the name given at construction and cannot change, as accountName is final.
     */
    @Override
    public String getAccountKey() {
        return accountName;
    }

    @Override
    public void setForegroundAccount(boolean isForegroundAccount) {
        this.isForegroundAccount = isForegroundAccount;
    }

    @Override
    public String getAccountName() {
        return accountName;
    }

    // The callers pair isEnabled with setSynced (the foreground account: is_primary) and isActive
    // with setEnabled (the background account: is_background_service).
    @Override
    public boolean isActive() {
        return isBackgroundAccount;
    }

    @Override
    public void setSynced(boolean synced) {
        this.isForegroundAccount = synced;
    }

    @Override
    public boolean isEnabled() {
        return isForegroundAccount;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.isBackgroundAccount = enabled;
    }
}
