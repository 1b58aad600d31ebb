/*
 * Lists the HOS exceptions with their country, label and description, and converts sets of them to
 * and from a comma-separated string of constant names. serialize and deserialize wrap
 * toCommaSeparatedString and parseExceptions. The country splits a set into its US and Canadian
 * parts, and fromCycleSettings returns the few exceptions tied to a single cycle. Both the stored
 * string and the resource keys come from the constant name, so renaming a constant changes both.
 */
package com.solnonia.hos.model.impl

import java.util.EnumSet
import java.util.Locale

/**
 * HOS exceptions and exemptions a driver can claim for a day. The Can* ones are Canadian, the
 * others US. Texts are looked up by resource name, with the text here as the fallback.
 */
enum class HosException(val country: Country, val label: String, val description: String) {
    NotCmv(Country.USA, "Not a CMV", "Not driving a commercial motor vehicle"),
    Agricultural(Country.USA, "Agricultural", "Agricultural operations exemption"),
    DriverSalesPerson(Country.USA, "Driver-salesperson", "Driver-salesperson exemption"),
    EmergencyConditions(Country.USA, "Emergency conditions", "Emergency conditions exemption"),
    StateOfEmergency(Country.USA, "State of emergency", "Declared state of emergency relief"),
    UtilityServiceVehicle(Country.USA, "Utility service vehicle", "Utility service vehicle exemption"),
    AdverseDrivingConditions(Country.USA, "Adverse driving conditions", "Adverse driving conditions: up to 2 more hours of driving"),
    DrivingWindow16Hour(Country.USA, "16-hour window", "16-hour driving window, once every 7 days"),
    ShortHaulNoLog(Country.USA, "Short haul", "Short-haul operations, no log required"),
    ShortHaulReadyMixed(Country.USA, "Short haul ready-mixed concrete", "Short-haul ready-mixed concrete delivery"),
    ShortHaulNoBreak(Country.USA, "Short haul, no break", "Short-haul operations, no 30-minute break"),
    ShortHaul12HourNoBreak(Country.USA, "12-hour short haul, no break", "12-hour short-haul operations, no 30-minute break"),
    OilFieldOperations(Country.USA, "Oil field operations", "Oil field operations: waiting time and 24-hour restart"),
    TwentyFourHourRestart(Country.USA, "24-hour restart", "24-hour cycle restart"),
    CycleReset2RestPeriods1amTo5am(Country.USA, "Restart with two 1-5 am periods", "34-hour restart including two periods from 1 am to 5 am"),
    Asphalt30MinOnDutyBreak(Country.USA, "Asphalt on-duty break", "Asphalt: on-duty time counts as the 30-minute break"),
    HazMatInAttendanceBreak(Country.USA, "Hazmat attendance break", "Hazardous materials: attendance time counts as the 30-minute break"),
    PetroleumNoBreak(Country.USA, "Petroleum, no break", "Petroleum products: no 30-minute break"),
    OversizeLoads(Country.USA, "Oversize loads", "Oversize and overweight loads: no 30-minute break"),
    TransportOfBeesOrLivestock(Country.USA, "Bees or livestock", "Transport of bees or livestock"),
    HiRail(Country.USA, "Hi-rail", "Hi-rail vehicle: travel time off the rails excluded"),
    MichiganSeasonalConstruction(Country.USA, "Michigan seasonal construction", "Michigan seasonal construction exemption"),
    CaliforniaTankDriver(Country.USA, "California tank driver", "California tank vehicle driver exemption"),
    CanEmergencyConditions(Country.Canada, "Emergency conditions", "Emergency conditions (Canada)"),
    CanAdverseDrivingConditions(Country.Canada, "Adverse driving conditions", "Adverse driving conditions: up to 2 more hours (Canada)"),
    CanLocalNoLog(Country.Canada, "Local, no log", "Within 160 km of the home terminal, no log required (Canada)"),
    CanOilWellServicePermit(Country.Canada, "Oil well service permit", "Oil well service vehicle permit (Canada)"),
    CanSpecialPermit(Country.Canada, "Special permit", "Special permit (Canada)");

    val summary: String
        get() = label

    /** Whose rules the exception belongs to, shown before its summary. */
    val regulation: String
        get() = country.name

    val summaryResourceName: String
        get() = "hos_exception_" + resourceKey() + "_summary"

    val descriptionResourceName: String
        get() = "hos_exception_" + resourceKey() + "_description"

    /**
     * Inserts an underscore wherever a lowercase letter or digit is followed by an uppercase
     * letter, then lowercases with Locale.US. CycleReset2RestPeriods1amTo5am gives
     * cycle_reset2_rest_periods1am_to5am, so digits stay attached to the word before them.
     */
    private fun resourceKey(): String =
        name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").toLowerCase(Locale.US)

    companion object {
        /** The names, comma separated. */
        @JvmStatic
        fun serialize(exceptions: EnumSet<HosException>): String = toCommaSeparatedString(exceptions)

        /** Reads what serialize wrote; null, empty and unknown names give no exception. */
        @JvmStatic
        fun deserialize(text: String?): EnumSet<HosException> = parseExceptions(text ?: "")

        // Joins the names with commas and no spaces, in the collection's iteration order; an
        // EnumSet gives declaration order. For example, {NotCmv, HiRail} becomes NotCmv,HiRail. An
        // empty collection gives an empty string, which parseExceptions reads back as an empty
        // set.
        @JvmStatic
        fun toCommaSeparatedString(exceptions: Collection<HosException>): String =
            exceptions.joinToString(",") { it.name }

        @JvmStatic
        fun parseExceptions(text: String): EnumSet<HosException> {
            val result = EnumSet.noneOf(HosException::class.java)
            // Kotlin's split keeps empty pieces, so an empty text, a doubled comma or a trailing
            // comma only yields blank names that match nothing. Each piece is trimmed, so "NotCmv,
            // HiRail" yields both.
            for (name in text.split(",")) {
                // Matching is case-sensitive and unknown names are skipped, so "notcmv" adds
                // nothing. Repeated names collapse into one entry because the result is a set.
                values().firstOrNull { it.name == name.trim() }?.let { result.add(it) }
            }
            return result
        }

        // Without @JvmStatic, Java reaches this through the companion as getUsaExceptions.
        @JvmName("getUsaExceptions")
        fun usaExceptions(exceptions: Collection<HosException>): EnumSet<HosException> = ofCountry(exceptions, Country.USA)

        // Java callers see this as getOtherExceptions; it keeps only entries whose country is
        // Canada.
        @JvmName("getOtherExceptions")
        fun canadaExceptions(exceptions: Collection<HosException>): EnumSet<HosException> = ofCountry(exceptions, Country.Canada)

        /** The exceptions that only the given cycle offers. */
        fun fromCycleSettings(cycle: Cycle?): EnumSet<HosException> = when (cycle) {
            // A null cycle, or any cycle other than these three, falls through to an empty set.
            Cycle.Michigan60hr7days, Cycle.Michigan70hr8days -> EnumSet.of(MichiganSeasonalConstruction)
            Cycle.California80hr8days -> EnumSet.of(CaliforniaTankDriver)
            else -> EnumSet.noneOf(HosException::class.java)
        }

        private fun ofCountry(exceptions: Collection<HosException>, country: Country): EnumSet<HosException> {
            val result = EnumSet.noneOf(HosException::class.java)
            // filterTo adds the matches into the fresh EnumSet, so callers always get a new set in
            // declaration order, whatever the input collection's order.
            exceptions.filterTo(result) { it.country == country }
            return result
        }
    }
}
