package com.solnonia.vtlib.services.service_vbus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The speed and RPM filters of the vehicle-bus handlers: a state holds after `limit` samples in a row. */
public class ThresholdCounterTest {

    @Test
    public void aboveStreakIsReachedOnTheLimitthSampleAndReportedAsCrossingOnce() {
        ThresholdCounter speed = new ThresholdCounter(5, 3);
        speed.update(6);
        speed.update(7);
        assertFalse(speed.isAboveThresholdStreakReached());
        speed.update(8);
        assertTrue(speed.isAboveThresholdStreakReached());
        assertTrue(speed.crossedAbove());
        speed.update(9);
        assertTrue(speed.isAboveThresholdStreakReached());
        assertFalse(speed.crossedAbove());
    }

    /** The threshold itself is not above it: a sample equal to it breaks an above streak. */
    @Test
    public void sampleAtTheThresholdCountsAsBelow() {
        ThresholdCounter speed = new ThresholdCounter(5, 3);
        speed.update(6);
        speed.update(6);
        speed.update(5);
        speed.update(6);
        assertFalse(speed.isAboveThresholdStreakReached());
        speed.update(5);
        speed.update(5);
        assertFalse(speed.isBelowThresholdStreakReached());
        speed.update(4);
        assertTrue(speed.isBelowThresholdStreakReached());
        assertTrue(speed.crossedBelow());
    }

    @Test
    public void zeroAndNonZeroStreaksResetEachOther() {
        ThresholdCounter rpm = new ThresholdCounter(100, 2);
        rpm.update(0);
        rpm.update(50);
        rpm.update(0);
        assertFalse(rpm.isZeroStreakReached());
        rpm.update(0);
        assertTrue(rpm.isZeroStreakReached());
        assertFalse(rpm.isNonZeroStreakReached());
        rpm.update(50);
        rpm.update(60);
        assertTrue(rpm.isNonZeroStreakReached());
        assertFalse(rpm.isZeroStreakReached());
    }

    /** A new threshold applies to the next samples; the streak in progress goes on. */
    @Test
    public void newThresholdKeepsTheRunningStreak() {
        ThresholdCounter speed = new ThresholdCounter(5, 2);
        speed.update(6);
        speed.setThreshold(10);
        speed.update(11);
        assertTrue(speed.isAboveThresholdStreakReached());
        speed.update(8);
        assertFalse(speed.isAboveThresholdStreakReached());
    }
}
