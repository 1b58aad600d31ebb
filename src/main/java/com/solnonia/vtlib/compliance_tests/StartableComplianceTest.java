/*
 * Lifecycle pair for tests that begin work in start and end it in stop.
 */
package com.solnonia.vtlib.compliance_tests;

public interface StartableComplianceTest {
    void start();

    void stop();
}
