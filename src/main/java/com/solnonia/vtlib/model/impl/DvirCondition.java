/*
 * Lists the overall equipment conditions a report can record, each paired with the display text
 * that getLabel returns; the Companion holder declares no members of its own.
 */
package com.solnonia.vtlib.model.impl;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum DvirCondition {
    DEFECTS_CORRECTED("Defects Corrected"),
    SATISFACTORY("Condition Satisfactory"),
    UNSATISFACTORY("Condition Unsatisfactory"),
    NO_DEFECT_FOUND("No Defect Found");

    public static final DvirCondition.Companion Companion;
    /**
     * Fixed for each constant when the enum is initialized and never changed afterwards.
     */
    private final String label;

    public final String getLabel() {
        return this.label;
    }

    private DvirCondition(String label) {
        this.label = label;
    }

    static {
        Companion = new DvirCondition.Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
