/*
 * Holds one selectable edit reason with English, French and Spanish text plus default and enabled
 * flags, and nothing changes it after construction. equals and hashCode both use all five fields,
 * so instances with equal values behave alike as map keys or set members. The mask constructor
 * fills in defaults: empty strings, isDefault false and isEnabled true. The one- and no-argument
 * constructors both go through it.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EditReason {
    private final String reason;
    private final String reasonFr;
    private final String reasonEs;
    /**
     * Gson maps the JSON keys default and enable onto these two flags.
     */
    @SerializedName(
            value = "default"
    )
    private final boolean isDefault;
    @SerializedName(
            value = "enable"
    )
    private final boolean isEnabled;

    public final String getReason() {
        return this.reason;
    }

    public final String getReasonFr() {
        return this.reasonFr;
    }

    public final String getReasonEs() {
        return this.reasonEs;
    }

    public final String getFrenchReason() {
        return getReasonFr();
    }

    public final String getSpanishReason() {
        return getReasonEs();
    }

    public final boolean isEnabled() {
        return this.isEnabled;
    }

    public EditReason(String reason, String reasonFr, String reasonEs, boolean isDefault, boolean isEnabled) {
        this.reason = reason;
        this.reasonFr = reasonFr;
        this.reasonEs = reasonEs;
        this.isDefault = isDefault;
        this.isEnabled = isEnabled;
    }

    public String toString() {
        return "EditReason(reason=" + this.reason + ", reasonFr=" + this.reasonFr + ", reasonEs=" + this.reasonEs + ", isDefault=" + this.isDefault + ", isEnabled=" + this.isEnabled + ")";
    }

    /**
     * Folds in each field with a multiplier of 31, using 0 for a null string and 1 or 0 for a
     * flag. The no-argument instance has three empty strings hashing to 0, then false and true, so
     * the running result stays 0 until the final +1, giving 1.
     */
    public int hashCode() {
        String text = this.reason;
        int result = (text != null?text.hashCode():0) * 31;
        text = this.reasonFr;
        result = (result + (text != null?text.hashCode():0)) * 31;
        text = this.reasonEs;
        result = (result + (text != null?text.hashCode():0)) * 31;
        boolean flag = this.isDefault;
        result = (result + (flag?1:0)) * 31;
        flag = this.isEnabled;
        return result + (flag?1:0);
    }

    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof EditReason) {
                EditReason that = (EditReason)other;
                if(Intrinsics.areEqual(this.reason, that.reason) && Intrinsics.areEqual(this.reasonFr, that.reasonFr) && Intrinsics.areEqual(this.reasonEs, that.reasonEs) && this.isDefault == that.isDefault && this.isEnabled == that.isEnabled) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    // Bits of mask select which arguments fall back to their defaults.
    public EditReason(String reason, String reasonFr, String reasonEs, boolean isDefault, boolean isEnabled, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : reason,
                (mask & 2) != 0 ? "" : reasonFr,
                (mask & 4) != 0 ? "" : reasonEs,
                (mask & 8) != 0 ? false : isDefault,
                (mask & 16) != 0 ? true : isEnabled);
    }

    public EditReason(String reason) {
        // Mask 30 sets the bits 2, 4, 8 and 16, so only reason is kept: reasonFr and reasonEs
        // become empty, isDefault false and isEnabled true, and the null and false arguments
        // passed here are ignored.
        this(reason, null, null, false, false, 30, null);
    }

    /**
     * Mask 31 sets all five bits, giving three empty strings, isDefault false and isEnabled true.
     */
    public EditReason() {
        this(null, null, null, false, false, 31, null);
    }
}
