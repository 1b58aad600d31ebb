/*
 * Holds an immutable set of ten integers describing an SPN event definition, built through
 * DefinitionBuilder. The builder starts every field at 0, and its constructor requires sen. Each
 * setter checks its argument's range with Guava's Preconditions.checkArgument, which throws
 * IllegalArgumentException carrying the message on failure, and returns the builder for chaining.
 * build() copies the current builder values into a new instance, so any field never set keeps 0.
 */
package com.pt.sdk;

import com.google.common.base.Preconditions;

@SuppressWarnings({"unused", "MagicNumber"})
public class SPNEventDefinitionParam {

    public final Integer sen;
    public final Integer spn;
    public final Integer mode;
    public final Integer timer;
    public final Integer value;
    public final Integer pgn;
    public final Integer address;
    public final Integer start_byte;
    public final Integer start_bit;
    public final Integer length;

    // Copies the builder's values at build time, so later setter calls on the same builder do not
    // change an instance already built.
    private SPNEventDefinitionParam(DefinitionBuilder builder) {
        this.sen = builder.sen;
        this.spn = builder.spn;
        this.mode = builder.mode;
        this.timer = builder.timer;
        this.value = builder.value;
        this.pgn = builder.pgn;
        this.address = builder.address;
        this.start_byte = builder.start_byte;
        this.start_bit = builder.start_bit;
        this.length = builder.length;
    }

    public static class DefinitionBuilder {
        Integer sen = 0;
        Integer spn = 0;
        Integer mode = 0;
        Integer timer = 0;
        Integer value = 0;
        Integer pgn = 0;
        Integer address = 0;
        Integer start_byte = 0;
        Integer start_bit = 0;
        Integer length = 0;

        public DefinitionBuilder(Integer sen){
            // Each check hands its condition and message to Preconditions.checkArgument before the value is stored. A null
            // argument throws NullPointerException when unboxed for the comparison.
            Preconditions.checkArgument((sen >= 0 && sen < 8), "Allowed value 0-7");
            this.sen = sen;
        }

        /**
         * build() does no validation of its own, so length and start_byte can still be 0 here even
         * though their setters reject 0.
         */
        public SPNEventDefinitionParam build() {
            return new SPNEventDefinitionParam(this);
        }

        public DefinitionBuilder setAddress(Integer address) {
            // Accepts 0 through 253255 inclusive, since the upper bound is exclusive.
            Preconditions.checkArgument((address >= 0 && address < 253256), "Allowed value 0-253255");
            this.address = address;
            return this;
        }

        public DefinitionBuilder setLength(Integer length) {
            // Accepts 1 through 64. A null argument throws NullPointerException on unboxing rather
            // than IllegalArgumentException.
            Preconditions.checkArgument((length >= 1 && length < 65), "Allowed value 1-64");
            this.length = length;
            return this;
        }

        public DefinitionBuilder setMode(Integer mode) {
            Preconditions.checkArgument((mode >= 0 && mode < 4), "Allowed value 0-3");
            this.mode = mode;
            return this;
        }

        public DefinitionBuilder setPgn(Integer pgn) {
            Preconditions.checkArgument((pgn >= 0 && pgn < 65536), "Allowed value 0-65535");
            this.pgn = pgn;
            return this;
        }

        public DefinitionBuilder setSpn(Integer spn) {
            Preconditions.checkArgument((spn >= 0 && spn < 10000), "Allowed value 0-9999");
            this.spn = spn;
            return this;
        }

        public DefinitionBuilder setStartBit(Integer start_bit) {
            // start_bit accepts 0 through 8, while start_byte below accepts 1 through 8.
            Preconditions.checkArgument((start_bit >= 0 && start_bit < 9), "Allowed value 0-8");
            this.start_bit = start_bit;
            return this;
        }

        public DefinitionBuilder setStartByte(Integer start_byte) {
            Preconditions.checkArgument((start_byte >= 1 && start_byte < 9), "Allowed value 1-8");
            this.start_byte = start_byte;
            return this;
        }

        public DefinitionBuilder setTimer(Integer timer) {
            Preconditions.checkArgument((timer >= 0 && timer < 3601), "Allowed value 0-3600");
            this.timer = timer;
            return this;
        }

        public DefinitionBuilder setValue(Integer value) {
            // Only negative values are rejected, so any non-negative int is accepted.
            Preconditions.checkArgument((value >= 0 ), "Allowed value 0-0xFFFFFFFF");
            this.value = value;
            return this;
        }
    }
}
