/*
 * Lists the lock screen display styles, each with a readable label. getLabels returns the labels
 * in declaration order, so index i of that list matches values()[i].
 */
package com.solnonia.vtlib.model.impl;

import java.util.ArrayList;
import java.util.List;

public enum LockScreenStyle {

    REMAINING_TO_VIOLATION("Remaining to violation"),
    CLOCKS("4 Clocks");

    private String label;

    LockScreenStyle(String label) {
        this.label = label;
    }

    private String getLabel() {
        return this.label;
    }

    public static List<String> getLabels() {
        List<String> result = new ArrayList();

        for (LockScreenStyle lockScreenStyle : values()) {
            result.add(lockScreenStyle.getLabel());
        }

        return result;
    }

}
