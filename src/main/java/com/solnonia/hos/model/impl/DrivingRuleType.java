/*
 * Names each HOS rule that is checked. Each rule is paired with the country whose rules it belongs
 * to and a fixed English display label. Callers can filter by the country to keep only the rules
 * that apply. Unlike EventType and HosException, no resource name is derived here, so the label is
 * the only text.
 */
package com.solnonia.hos.model.impl;

/**
 * The driving rules that give violations and warnings: US (no prefix), Canadian (CAN_) and
 * Alberta (ALBERTA_), each with the country whose rules it belongs to.
 */
public enum DrivingRuleType {
    BREAK_DRIVE_HOURS(Country.USA, "Break"),
    SHIFT_DRIVE_HOURS(Country.USA, "Shift Driving Hours"),
    SHIFT_ELAPSED_HOURS(Country.USA, "Shift Elapsed Hours"),
    CYCLE_DUTY_HOURS(Country.USA, "Cycle Duty Hours"),
    CAN_DAILY_DRIVE_HOURS(Country.Canada, "Daily Driving Hours"),
    CAN_DAILY_DUTY_HOURS(Country.Canada, "Daily On-Duty Hours"),
    CAN_DAILY_OFF_DUTY_HOURS(Country.Canada, "Daily Off-Duty Hours"),
    /**
     * Labels are not unique across countries: this and SHIFT_DRIVE_HOURS both read Shift Driving
     * Hours, and the two SHIFT_ELAPSED_HOURS rules share a label too, so a label needs its country
     * to identify a rule.
     */
    CAN_SHIFT_DRIVE_HOURS(Country.Canada, "Shift Driving Hours"),
    CAN_SHIFT_DUTY_HOURS(Country.Canada, "Shift On-Duty Hours"),
    CAN_SHIFT_ELAPSED_HOURS(Country.Canada, "Shift Elapsed Hours"),
    CAN_24MAN_OFF_DUTY_HOURS(Country.Canada, "24-Hour Off-Duty"),
    CAN_CYCLE1_DUTY_HOURS(Country.Canada, "Cycle 1 Duty Hours"),
    CAN_CYCLE2_DUTY_HOURS(Country.Canada, "Cycle 2 Duty Hours"),
    CAN_CYCLE2_24OFF_DUTY_HOURS(Country.Canada, "Cycle 2 24-Hour Off-Duty"),
    CAN_OIL_WELL_SERVICE(Country.Canada, "Oil Well Service"),
    /**
     * Alberta rules carry Country.Canada, so filtering by Canada returns them together with the
     * CAN_ rules.
     */
    ALBERTA_SHIFT_DRIVE_HOURS(Country.Canada, "Alberta Shift Driving Hours"),
    ALBERTA_SHIFT_DUTY_HOURS(Country.Canada, "Alberta Shift On-Duty Hours"),
    ALBERTA_BREAK_HOURS(Country.Canada, "Alberta Break");

    private final Country country;
    private final String label;

    DrivingRuleType(Country country, String label) {
        this.country = country;
        this.label = label;
    }

    public final Country getCountry() {
        return this.country;
    }

    public final String getLabel() {
        return this.label;
    }
}
