package com.solnonia.vtlib.compliance_tests;

/**
 * A compliance test that MalfunctionService starts and stops with the service.
 */
public interface MalfunctionServiceComplianceTest extends StartableComplianceTest {
}
