/*
 * Holds one preference row. Every typed getter parses the single text field on each call, and
 * every with-method rewrites that text on this same object. Both the interface's names and the
 * class's own names (userId/userServerId, prefType/type) read the same fields.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.model.IUserPreference;

/**
 * One stored preference of a user. The value is kept as text whatever its type.
 */
public final class UserPreference extends Model implements IUserPreference {
    private String key = "";
    private long userId;
    private PrefType prefType = PrefType.STRING_PREF;
    private String stringVal = "";

    @Override
    public String getKey() {
        return this.key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final long getUserId() {
        return this.userId;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Reads the same userId field as getUserId.
     */
    @Override
    public long getUserServerId() {
        return this.userId;
    }

    public final PrefType getPrefType() {
        return this.prefType;
    }

    public final void setPrefType(PrefType prefType) {
        this.prefType = prefType;
    }

    @Override
    public PrefType getType() {
        return this.prefType;
    }

    public final String getStringVal() {
        return this.stringVal;
    }

    public final void setStringVal(String stringVal) {
        this.stringVal = stringVal;
    }

    /** The value as a number; -1 when it is not one. */
    public final long getLongVal() {
        try {
            // Surrounding spaces are trimmed: " 42 " gives 42, while "4.5" or "abc" gives -1.
            return Long.parseLong(this.stringVal.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    @Override
    public String getStringValue() {
        return this.stringVal;
    }

    @Override
    public boolean getBooleanValue() {
        // Only "true" in any letter case gives true; "1" or "yes" gives false.
        return Boolean.parseBoolean(this.stringVal);
    }

    @Override
    public int getIntValue() {
        // Narrowing cast of the long: 4294967297 becomes 1, and an unparsable value stays -1.
        return (int) getLongVal();
    }

    @Override
    public long getLongValue() {
        return getLongVal();
    }

    @Override
    public IUserPreference withLongValue(long value) {
        // Changes this object and returns it, so calls can be chained; prefType is left as it was.
        this.stringVal = String.valueOf(value);
        return this;
    }

    @Override
    public IUserPreference withStringValue(String value) {
        this.stringVal = value;
        return this;
    }
}
