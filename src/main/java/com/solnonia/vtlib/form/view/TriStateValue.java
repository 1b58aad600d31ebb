package com.solnonia.vtlib.form.view;

import com.google.gson.annotations.SerializedName;

import kotlin.text.StringsKt;

/**
 * Three states supported can be represented by these values so that we can have an additional non-value (NEUTRAL) to denote if an inspection
 * should be marked as a defect, positive value, or not applicable.
 */
public enum TriStateValue {

    /**
     * The Values.
     */
    @SerializedName("")
    NEUTRAL(""),
    /**
     * Gson reads and writes these strings. They match each constant's value, so JSON and fromValue
     * agree.
     */
    @SerializedName("n/a")
    NA("n/a"),

    @SerializedName("true")
    PASSED("true"),

    @SerializedName("false")
    DEFECTIVE("false");

    private final String value;
    public final String getValue() {
        return this.value;
    }

    TriStateValue(String value1) {
        this.value = value1;
    }

    public static final class Companion {

        /**
         * Convert a string value into one of the defined enums.
         *
         * @param value The value.
         * @return An enum of the defined values.
         */
        public final TriStateValue fromValue(String value) {
            // Matching ignores case, so "TRUE" gives PASSED and "N/A" gives NA.
            TriStateValue[] values = TriStateValue.values();
            int index = 0;

            for (int count = values.length; index < count; ++index) {
                TriStateValue candidate = values[index];
                if (StringsKt.equals(candidate.getValue(), value, true)) {
                    return candidate;
                }
            }

            // Any string matching no constant throws, and so does null, since no constant's value
            // is null.
            throw new IllegalArgumentException(value + " is not a valid value for TriStateValue.");
        }

        private Companion() {
        }
    }

    public static final TriStateValue.Companion Companion = new TriStateValue.Companion();
}
