/*
 * Lists the HOS cycles a driver can be on. Each constant carries a fixed country, set once in the
 * constructor and read through getCountry, so callers can group cycles by country without parsing
 * names. Every state and federal cycle maps to USA, and the Can* constants and Alberta map to
 * Canada.
 */
package com.solnonia.hos.model.impl;

/**
 * HOS cycles: the US federal ones, the state ones named after their state, and the Canadian ones.
 * Each name says its duty hours and days.
 */
public enum Cycle {
    US60hr7days(Country.USA),
    US70hr8days(Country.USA),
    Alaska70hr7days(Country.USA),
    Alaska80hr8days(Country.USA),
    Alabama60hr7days(Country.USA),
    Alabama70hr8days(Country.USA),
    California80hr8days(Country.USA),
    Florida70hr7days(Country.USA),
    Florida80hr8days(Country.USA),
    Illinois60hr7days(Country.USA),
    Illinois70hr8days(Country.USA),
    Maryland70hr7days(Country.USA),
    Maryland80hr8days(Country.USA),
    Massachusetts60hr7days(Country.USA),
    Massachusetts70hr8days(Country.USA),
    /**
     * HosException.fromCycleSettings matches the two Michigan cycles and California80hr8days by
     * constant to grant extra exceptions, so renaming or removing them means changing that method
     * too.
     */
    Michigan60hr7days(Country.USA),
    Michigan70hr8days(Country.USA),
    NewHampshire60hr7days(Country.USA),
    NewHampshire70hr8days(Country.USA),
    NewYork60hr7days(Country.USA),
    NewYork70hr8days(Country.USA),
    NorthCarolina70hr7days(Country.USA),
    NorthCarolina80hr8days(Country.USA),
    NorthDakota70hr7days(Country.USA),
    Pennsylvania60hr7days(Country.USA),
    Pennsylvania70hr8days(Country.USA),
    SouthCarolina70hr7days(Country.USA),
    SouthCarolina80hr8days(Country.USA),
    Tennessee60hr7days(Country.USA),
    Tennessee70hr8days(Country.USA),
    Texas70hr7days(Country.USA),
    Vermont60hr7days(Country.USA),
    Vermont70hr8days(Country.USA),
    Virginia70hr7days(Country.USA),
    Virginia80hr8days(Country.USA),
    Wisconsin70hr7days(Country.USA),
    Wisconsin80hr8days(Country.USA),
    Can70hr7daysSouth(Country.Canada),
    Can120hr14daysSouth(Country.Canada),
    Can80hr7daysNorth(Country.Canada),
    Can120hr14daysNorth(Country.Canada),
    Alberta(Country.Canada);

    private final Country country;

    Cycle(Country country) {
        this.country = country;
    }

    /**
     * Every constant passes either Country.USA or Country.Canada, so this returns one of those two
     * and never null.
     */
    public final Country getCountry() {
        return this.country;
    }
}
