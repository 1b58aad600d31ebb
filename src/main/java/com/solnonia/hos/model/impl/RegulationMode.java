/*
 * Defines two regulation modes, each carrying a display label, with a companion that lists those
 * labels.
 */
package com.solnonia.hos.model.impl;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum RegulationMode {
    ELD("ELD - Regulation 395.20"),
    AOBRD("AOBRD - Regulation 395.15");

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final String label;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds a new list in declaration order on each call, giving ["ELD - Regulation 395.20",
         * "AOBRD - Regulation 395.15"]. Because the list is new each time, changing it affects no
         * other caller.
         */
        public final List<String> getLabels() {
            List<String> arrayList = new ArrayList<String>();
            for (RegulationMode value : values()) {
                arrayList.add(value.label);
            }
            return arrayList;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    RegulationMode(String label) {
        this.label = label;
    }
}
