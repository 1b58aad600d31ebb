/*
 * Tracks consecutive-sample streaks against a threshold and against zero. Each update feeds both
 * trackers at once. Each tracker keeps a pair of counters where one grows and the other resets to
 * zero, and queries compare a counter with limit. Several methods are plain aliases for one
 * another.
 */
package com.solnonia.vtlib.services.service_vbus;

public final class ThresholdCounter {
    /**
     * At most one counter in each pair is non-zero at a time: zero/nonZero, and above/below.
     */
    private int zeroCount;
    private int nonZeroCount;
    private int aboveCount;
    private int belowCount;
    /**
     * Not final, so setThreshold can move it; counts built so far are kept, and the new value
     * applies from the next sample.
     */
    private double threshold;
    private final int limit;

    public ThresholdCounter(double threshold, int limit) {
        this.threshold = threshold;
        this.limit = limit;
    }

    public final boolean isAboveThresholdStreakReached() {
        return aboveCount >= limit;
    }

    public final boolean isBelowThresholdStreakReached() {
        return belowCount >= limit;
    }

    public final boolean isZeroStreakReached() {
        return zeroCount >= limit;
    }

    public final boolean isNonZeroStreakReached() {
        return nonZeroCount >= limit;
    }

    /**
     * Identical to addSample and update.
     */
    public final void add(double value) {
        update(value);
    }

    public final void addSample(double value) {
        update(value);
    }

    public final boolean isAbove() {
        return isAboveThresholdStreakReached();
    }

    public final boolean isAboveThreshold() {
        return isAboveThresholdStreakReached();
    }

    public final boolean isBelow() {
        return isBelowThresholdStreakReached();
    }

    public final boolean isBelowThreshold() {
        return isBelowThresholdStreakReached();
    }

    /** True only on the sample that completes an above-threshold streak. */
    public final boolean crossedAbove() {
        // Uses == rather than >=. Example: threshold 5, limit 3, samples 6, 7, 8 give aboveCount
        // 3, so this is true; a fourth sample of 9 gives 4, so this turns false while
        // isAboveThresholdStreakReached stays true.
        return aboveCount == limit;
    }

    public final boolean isLatestAboveThreshold() {
        return crossedAbove();
    }

    /** True only on the sample that completes a below-threshold streak. */
    public final boolean crossedBelow() {
        return belowCount == limit;
    }

    public final boolean isLatestBelowThreshold() {
        return crossedBelow();
    }

    public final void update(double value) {
        // The comparison is strict, so a value equal to the threshold counts as below. With
        // threshold 5, a sample of 5 sets aboveCount to 0 and belowCount to 1.
        if (value > threshold) {
            aboveCount++;
            belowCount = 0;
        } else {
            aboveCount = 0;
            belowCount++;
        }
        // This check is independent of the threshold. -0.0 also counts as zero, while NaN is
        // treated as below the threshold and non-zero.
        if (value == 0.0) {
            // The int counters grow without bound during an unbroken streak; they would wrap
            // negative only after more than two billion samples.
            zeroCount++;
            nonZeroCount = 0;
        } else {
            zeroCount = 0;
            nonZeroCount++;
        }
    }

    public final void setThreshold(double threshold) {
        this.threshold = threshold;
    }
}
