/*
 * Holds an account's token, name and uuid, plus an IFTA flag that starts true. The three strings
 * are public fields with no setters; their getters throw Kotlin's
 * UninitializedPropertyAccessException while the field is still null, so fill the fields before
 * reading them.
 */
package com.solnonia.vtlib.model.impl;

import kotlin.jvm.internal.Intrinsics;

public final class AccountDetails extends Model {
    public String accountToken;
    private boolean iftaEnabled = true;
    public String name;
    public String uuid;

    public final String getAccountToken() {
        String accountToken = this.accountToken;
        if (accountToken != null) {
            return accountToken;
        }
        // Always throws, so the throw null below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("accountToken");
        throw null;
    }

    public final String getName() {
        String name = this.name;
        if (name != null) {
            return name;
        }
        Intrinsics.throwUninitializedPropertyAccessException("name");
        throw null;
    }

    public final String getUuid() {
        String uuid = this.uuid;
        if (uuid != null) {
            return uuid;
        }
        Intrinsics.throwUninitializedPropertyAccessException("uuid");
        throw null;
    }

    public final boolean isIftaEnabled() {
        return this.iftaEnabled;
    }

    public final void setIftaEnabled(boolean iftaEnabled) {
        this.iftaEnabled = iftaEnabled;
    }
}
