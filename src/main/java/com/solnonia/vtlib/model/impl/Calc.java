/*
 * Stores a calculation record made of three timestamps, two long values, and sorted sets of
 * violations and warnings. The ICalc accessor names differ from the field names: getStartTime
 * reads breakResetTimestamp, getEndTime reads shiftResetTimestamp, getCalcTime reads
 * cycleResetTimestamp, getDuration reads driverHistoryId and getRemaining reads userServerId.
 * Instances come only from Builder.build. The private constructor copies the builder's values and
 * puts the violations and warnings into new TreeSets that the instance owns. copy rebuilds through
 * the same Builder path, so a copy has its own set objects that hold the same elements. isSameAs
 * is equals without the warnings.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.ICalc;
import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.IDriverWarning;

import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;

public final class Calc implements ICalc {
    private DateTime breakResetTimestamp;
    private DateTime cycleResetTimestamp;
    private long driverHistoryId;
    private DateTime shiftResetTimestamp;
    /**
     * The field is final, so the set object never changes, but getViolations returns it directly
     * and callers can change its contents. Membership and ordering follow the elements' natural
     * ordering, as TreeSet requires.
     */
    private final TreeSet<IDriverViolation> violations;
    /**
     * Being transient, warnings are left out of Java serialization and, by default, out of what
     * Gson writes.
     */
    private final transient TreeSet<IDriverWarning> warnings;
    /**
     * Gson reads and writes this field under the JSON key userId.
     */
    @SerializedName("userId")
    private final long userServerId;

    /**
     * Collects the values for a Calc. It starts with null timestamps, zero ids and empty TreeSets.
     * The with methods return this for chaining and keep set references exactly as given. build
     * passes the builder to the private constructor, which copies from it.
     */
    public static final class Builder {
        private DateTime breakResetTimestamp;
        private DateTime cycleResetTimestamp;
        private long driverHistoryId;
        private DateTime shiftResetTimestamp;
        private long userServerId;
        private SortedSet<IDriverViolation> violations = new TreeSet<>();
        private SortedSet<IDriverWarning> warnings = new TreeSet<>();

        public final DateTime getBreakResetTimestamp() {
            return this.breakResetTimestamp;
        }

        public final void setBreakResetTimestamp(DateTime dateTime) {
            this.breakResetTimestamp = dateTime;
        }

        public final DateTime getShiftResetTimestamp() {
            return this.shiftResetTimestamp;
        }

        public final void setShiftResetTimestamp(DateTime dateTime) {
            this.shiftResetTimestamp = dateTime;
        }

        public final long getDriverHistoryId() {
            return this.driverHistoryId;
        }

        public final DateTime getCycleResetTimestamp() {
            return this.cycleResetTimestamp;
        }

        public final void setCycleResetTimestamp(DateTime dateTime) {
            this.cycleResetTimestamp = dateTime;
        }

        public final long getUserServerId() {
            return this.userServerId;
        }

        public final SortedSet<IDriverViolation> getViolations() {
            return this.violations;
        }

        public final Builder withUserServerId(long userServerId) {
            this.userServerId = userServerId;
            return this;
        }

        /**
         * Stores the reference itself, so a null set makes build throw NullPointerException when
         * the constructor calls addAll.
         */
        public final Builder withWarnings(SortedSet<IDriverWarning> sortedSet) {
            this.warnings = sortedSet;
            return this;
        }

        public final SortedSet<IDriverWarning> getWarnings() {
            return this.warnings;
        }

        /**
         * Each call yields a new Calc with fresh sets, so one builder can produce several
         * independent instances.
         */
        public final ICalc build() {
            return new Calc(this);
        }

        public final Builder withBreakResetTimestamp(DateTime dateTime) {
            this.breakResetTimestamp = dateTime;
            return this;
        }

        public final Builder withCycleResetTimestamp(DateTime dateTime) {
            this.cycleResetTimestamp = dateTime;
            return this;
        }

        public final Builder withShiftResetTimestamp(DateTime dateTime) {
            this.shiftResetTimestamp = dateTime;
            return this;
        }

        public final Builder withDriverHistoryId(long driverHistoryId) {
            this.driverHistoryId = driverHistoryId;
            return this;
        }

        /**
         * Stores the reference as given; the same null rule as withWarnings applies.
         */
        public final Builder withViolations(SortedSet<IDriverViolation> sortedSet) {
            this.violations = sortedSet;
            return this;
        }
    }

    @Override
    public ICalc copy() {
        // Maps each accessor back to its own field through the builder, for example getCalcTime
        // feeds withCycleResetTimestamp and getRemaining feeds withUserServerId. Swapping any pair
        // would move values between fields in the copy without any error.
        return new Builder().withBreakResetTimestamp(getStartTime()).withCycleResetTimestamp(getCalcTime()).withShiftResetTimestamp(getEndTime()).withViolations(getViolations()).withWarnings(getWarnings()).withDriverHistoryId(getDuration()).withUserServerId(getRemaining()).build();
    }

    /**
     * Creates empty sets before filling them, so the instance never shares a set with the builder
     * or with a source Calc. addAll keeps one entry per element as decided by compareTo, so
     * elements that compare as equal collapse into one.
     */
    private Calc(Builder builder) {
        this.violations = new TreeSet<>();
        this.warnings = new TreeSet<>();
        setBreakResetTimestamp(builder.getBreakResetTimestamp());
        setCycleResetTimestamp(builder.getCycleResetTimestamp());
        setShiftResetTimestamp(builder.getShiftResetTimestamp());
        setDuration(builder.getDriverHistoryId());
        this.userServerId = builder.getUserServerId();
        getViolations().addAll(builder.getViolations());
        getWarnings().addAll(builder.getWarnings());
    }

    @Override
    public DateTime getStartTime() {
        return this.breakResetTimestamp;
    }

    @Override
    public DateTime getEndTime() {
        return this.shiftResetTimestamp;
    }

    @Override
    public long getDuration() {
        return this.driverHistoryId;
    }

    @Override
    public DateTime getCalcTime() {
        return this.cycleResetTimestamp;
    }

    public void setBreakResetTimestamp(DateTime dateTime) {
        this.breakResetTimestamp = dateTime;
    }

    public void setCycleResetTimestamp(DateTime dateTime) {
        this.cycleResetTimestamp = dateTime;
    }

    public void setShiftResetTimestamp(DateTime dateTime) {
        this.shiftResetTimestamp = dateTime;
    }

    @Override
    public void setDuration(long driverHistoryId) {
        this.driverHistoryId = driverHistoryId;
    }

    @Override
    public long getRemaining() {
        return this.userServerId;
    }

    @Override
    public TreeSet<IDriverViolation> getViolations() {
        return this.violations;
    }

    @Override
    public TreeSet<IDriverWarning> getWarnings() {
        return this.warnings;
    }

    /**
     * Like {@link #equals(Object)}, but ignores warnings.
     */
    @Override
    public boolean isSameAs(ICalc iCalc) {
        // A timestamp pair matches when both are null, or when the non-null one reports isEqual.
        // isEqual compares instants, so the same moment in different zones counts as equal.
        // Violations match when the sizes agree and every element of the other set is contained
        // here. The first mismatch returns false at once.
        boolean startDiffers;
        boolean cycleDiffers;
        if (getStartTime() != null ? !getStartTime().isEqual(iCalc.getStartTime()) : iCalc.getStartTime() != null) {
            startDiffers = true;
        } else {
            startDiffers = false;
        }
        if (startDiffers) {
            return false;
        }
        boolean endDiffers = getEndTime() != null ? !getEndTime().isEqual(iCalc.getEndTime()) : iCalc.getEndTime() != null;
        if (endDiffers) {
            return false;
        }
        if (getCalcTime() != null ? !getCalcTime().isEqual(iCalc.getCalcTime()) : iCalc.getCalcTime() != null) {
            cycleDiffers = true;
        } else {
            cycleDiffers = false;
        }
        if (cycleDiffers) {
            return false;
        }
        if (getDuration() != iCalc.getDuration()) {
            return false;
        }
        return getRemaining() == iCalc.getRemaining() && getViolations().size() == iCalc.getViolations().size() && getViolations().containsAll(iCalc.getViolations());
    }

    @Override
    public boolean equals(Object obj) {
        boolean startDiffers;
        boolean endDiffers;
        boolean cycleDiffers;
        boolean historyIdDiffers;
        boolean userDiffers = false;
        if (this == obj) {
            return true;
        }
        // Accepts any ICalc, not only Calc, so every comparison goes through the accessors. The
        // checks run in the same order as in isSameAs, and then warnings must also match by size
        // plus containsAll.
        if (!(obj instanceof ICalc)) {
            return false;
        }
        ICalc iCalc = (ICalc) obj;
        if (getStartTime() != null) {
            if (!getStartTime().isEqual(iCalc.getStartTime())) {
                startDiffers = true;
            } else {
                startDiffers = false;
            }
        } else if (iCalc.getStartTime() != null) {
            startDiffers = true;
        } else {
            startDiffers = false;
        }
        if (startDiffers) {
            return false;
        }
        if (getEndTime() != null) {
            if (!getEndTime().isEqual(iCalc.getEndTime())) {
                endDiffers = true;
            } else {
                endDiffers = false;
            }
        } else if (iCalc.getEndTime() != null) {
            endDiffers = true;
        } else {
            endDiffers = false;
        }
        if (endDiffers) {
            return false;
        }
        if (getCalcTime() != null) {
            if (!getCalcTime().isEqual(iCalc.getCalcTime())) {
                cycleDiffers = true;
            } else {
                cycleDiffers = false;
            }
        } else if (iCalc.getCalcTime() != null) {
            cycleDiffers = true;
        } else {
            cycleDiffers = false;
        }
        if (cycleDiffers) {
            return false;
        }
        if (getDuration() != iCalc.getDuration()) {
            historyIdDiffers = true;
        } else {
            historyIdDiffers = false;
        }
        if (historyIdDiffers) {
            return false;
        }
        if (getRemaining() != iCalc.getRemaining()) {
            userDiffers = true;
        }
        if (userDiffers) {
            return false;
        }
        // Equal size plus containsAll stands in for set equality. Because containsAll on a TreeSet
        // uses compareTo, membership follows the elements' ordering rather than their equals.
        return getWarnings().size() == iCalc.getWarnings().size() && getWarnings().containsAll(iCalc.getWarnings()) && getViolations().size() == iCalc.getViolations().size() && getViolations().containsAll(iCalc.getViolations());
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the same order as equals, using the usual multiplier 31. Timestamps
        // contribute their millisecond instant, which stays consistent with the isEqual checks,
        // and a null timestamp contributes 0. Each long folds its high half into the low half; for
        // example, millis 0x100000002 gives (int)(0x100000002 ^ 0x1) = 3.
        int startHash;
        int endHash;
        int cycleHash = 0;
        if (getStartTime() != null) {
            startHash = (int) (getStartTime().getMillis() ^ (getStartTime().getMillis() >>> 32));
        } else {
            startHash = 0;
        }
        int startPart = startHash * 31;
        if (getEndTime() != null) {
            endHash = (int) (getEndTime().getMillis() ^ (getEndTime().getMillis() >>> 32));
        } else {
            endHash = 0;
        }
        int endPart = (endHash + startPart) * 31;
        if (getCalcTime() != null) {
            cycleHash = (int) (getCalcTime().getMillis() ^ (getCalcTime().getMillis() >>> 32));
        }
        return ((((((((endPart + cycleHash) * 31) + ((int) (getDuration() ^ (getDuration() >>> 32)))) * 31) + ((int) (getRemaining() ^ (getRemaining() >>> 32)))) * 31) + getWarnings().hashCode()) * 31) + getViolations().hashCode();
    }
}
