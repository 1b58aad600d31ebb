/*
 * Lists US states and territories, Canadian provinces and territories, and Mexican states, each
 * with a display name, a two-letter code and its Country. The companion finds a constant from its
 * exact display name, and hasIntrastateRules() flags a fixed subset of US states. Mexican
 * constants carry a MEX_ prefix while their stateCode holds just the two letters, so for those
 * entries the enum name and stateCode differ.
 */
package com.solnonia.hos.model.impl;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public enum State {
    /**
     * For US and Canadian entries the enum name equals stateCode, so valueOf(code) works for them.
     * It does not work for Mexican entries, whose names carry the MEX_ prefix.
     */
    AL("Alabama", "AL", Country.USA),
    AK("Alaska", "AK", Country.USA),
    AZ("Arizona", "AZ", Country.USA),
    AR("Arkansas", "AR", Country.USA),
    CA("California", "CA", Country.USA),
    CO("Colorado", "CO", Country.USA),
    CT("Connecticut", "CT", Country.USA),
    DE("Delaware", "DE", Country.USA),
    FL("Florida", "FL", Country.USA),
    GA("Georgia", "GA", Country.USA),
    HI("Hawaii", "HI", Country.USA),
    ID("Idaho", "ID", Country.USA),
    IL("Illinois", "IL", Country.USA),
    IN("Indiana", "IN", Country.USA),
    IA("Iowa", "IA", Country.USA),
    KS("Kansas", "KS", Country.USA),
    KY("Kentucky", "KY", Country.USA),
    LA("Louisiana", "LA", Country.USA),
    ME("Maine", "ME", Country.USA),
    MD("Maryland", "MD", Country.USA),
    MA("Massachusetts", "MA", Country.USA),
    MI("Michigan", "MI", Country.USA),
    MN("Minnesota", "MN", Country.USA),
    MS("Mississippi", "MS", Country.USA),
    MO("Missouri", "MO", Country.USA),
    MT("Montana", "MT", Country.USA),
    NE("Nebraska", "NE", Country.USA),
    NV("Nevada", "NV", Country.USA),
    NH("New Hampshire", "NH", Country.USA),
    NJ("New Jersey", "NJ", Country.USA),
    NM("New Mexico", "NM", Country.USA),
    NY("New York", "NY", Country.USA),
    NC("North Carolina", "NC", Country.USA),
    ND("North Dakota", "ND", Country.USA),
    OH("Ohio", "OH", Country.USA),
    OK("Oklahoma", "OK", Country.USA),
    OR("Oregon", "OR", Country.USA),
    PA("Pennsylvania", "PA", Country.USA),
    RI("Rhode Island", "RI", Country.USA),
    SC("South Carolina", "SC", Country.USA),
    SD("South Dakota", "SD", Country.USA),
    TN("Tennessee", "TN", Country.USA),
    TX("Texas", "TX", Country.USA),
    UT("Utah", "UT", Country.USA),
    VT("Vermont", "VT", Country.USA),
    VA("Virginia", "VA", Country.USA),
    WA("Washington", "WA", Country.USA),
    WV("West Virginia", "WV", Country.USA),
    WI("Wisconsin", "WI", Country.USA),
    WY("Wyoming", "WY", Country.USA),
    /**
     * Territories and DC are included under Country.USA alongside the fifty states.
     */
    AS("American Samoa", "AS", Country.USA),
    DC("District of Columbia", "DC", Country.USA),
    GU("Guam", "GU", Country.USA),
    MP("Commonwealth of the Northern Mariana Islands", "MP", Country.USA),
    PR("Puerto Rico", "PR", Country.USA),
    VI("United States Virgin Islands", "VI", Country.USA),
    AB("Alberta", "AB", Country.Canada),
    BC("British Columbia", "BC", Country.Canada),
    MB("Manitoba", "MB", Country.Canada),
    NB("New Brunswick", "NB", Country.Canada),
    NL("Newfoundland and Labrador", "NL", Country.Canada),
    NS("Nova Scotia", "NS", Country.Canada),
    ON("Ontario", "ON", Country.Canada),
    PE("Prince Edward Island", "PE", Country.Canada),
    QC("Quebec", "QC", Country.Canada),
    SK("Saskatchewan", "SK", Country.Canada),
    CK("Canuck", "CK", Country.Canada),
    NU("Nunavut", "NU", Country.Canada),
    YT("Yukon", "YT", Country.Canada),
    NT("Northwest Territories", "NT", Country.Canada),
    /**
     * Mexican codes can match US or Canadian ones (MEX_NL and NL both use "NL"), so stateCode
     * alone does not pick out one constant. Pair it with getCountry().
     */
    MEX_AG("Aguascalientes", "AG", Country.Mexico),
    MEX_BN("Baja California Norte", "BN", Country.Mexico),
    MEX_BS("Baja California Sur", "BS", Country.Mexico),
    MEX_CH("Coahuila", "CH", Country.Mexico),
    MEX_CI("Chihuahua", "CI", Country.Mexico),
    MEX_CL("Colima", "CL", Country.Mexico),
    MEX_CP("Campeche", "CP", Country.Mexico),
    MEX_CS("Chiapas", "CS", Country.Mexico),
    MEX_DF("District of Federal", "DF", Country.Mexico),
    MEX_DG("Durango", "DG", Country.Mexico),
    MEX_GE("Guerrero", "GE", Country.Mexico),
    MEX_GJ("Guanajuato", "GJ", Country.Mexico),
    MEX_HD("Hidalgo", "HD", Country.Mexico),
    MEX_JA("Jalisco", "JA", Country.Mexico),
    MEX_MC("Michoacan", "MC", Country.Mexico),
    MEX_MR("Morelos", "MR", Country.Mexico),
    MEX_MX("Mexico", "MX", Country.Mexico),
    MEX_NA("Nayarit", "NA", Country.Mexico),
    MEX_NL("Nuevo Leon", "NL", Country.Mexico),
    MEX_OA("Oaxaca", "OA", Country.Mexico),
    MEX_PU("Puebla", "PU", Country.Mexico),
    MEX_QE("Queretaro", "QE", Country.Mexico),
    MEX_QI("Quinatana", "QI", Country.Mexico),
    MEX_SI("Sinalao", "SI", Country.Mexico),
    MEX_SL("San Luis Potosi", "SL", Country.Mexico),
    MEX_SO("Sonora", "SO", Country.Mexico),
    MEX_TA("Tamaulipas", "TA", Country.Mexico),
    MEX_TB("Tabasco", "TB", Country.Mexico),
    MEX_TL("Tlaxcala", "TL", Country.Mexico),
    MEX_VC("Veracruz", "VC", Country.Mexico),
    MEX_YU("Yucatan", "YU", Country.Mexico),
    MEX_ZA("Zacatecas", "ZA", Country.Mexico);
    
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final Country country;
    private final String stateCode;
    private final String stateName;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns null for a null, empty or whitespace-only name. Otherwise it scans values() in
         * declaration order and returns the first constant whose stateName equals the argument
         * exactly. The comparison is sensitive to case and whitespace: "Texas" gives TX, but
         * "texas", "Texas " or a code such as "TX" gives null.
         */
        public final State findByStateName(String stateName) {
            if (stateName == null || StringsKt.isBlank(stateName)) {
                return null;
            }
            State[] values = State.values();
            for (State state : values) {
                if (Intrinsics.areEqual((Object) state.getStateName(), (Object) stateName)) {
                    return state;
                }
            }
            return null;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Arguments come in the order name, code, country, as in every constant above. Swapping the
     * first two would make findByStateName compare against codes instead of names.
     */
    State(String stateName, String stateCode, Country country) {
        this.stateName = stateName;
        this.stateCode = stateCode;
        this.country = country;
    }

    public final Country getCountry() {
        return this.country;
    }

    public final String getStateCode() {
        return this.stateCode;
    }

    public final String getStateName() {
        return this.stateName;
    }

    /**
     * Returns true only for the eighteen states listed in the cases. Every other constant,
     * including all Canadian and Mexican ones, falls to default and gets false.
     */
    public final boolean hasIntrastateRules() {
        switch (this) {
            case AL:
            case CA:
            case FL:
            case IL:
            case MD:
            case MA:
            case MI:
            case NC:
            case ND:
            case NH:
            case NY:
            case PA:
            case SC:
            case TN:
            case TX:
            case VT:
            case VA:
            case WI:
                return true;
            default:
                return false;
        }
    }
}
