/*
 * Holds one carrier's identification, address, phone number, start time of day, timezone and
 * default flag as mutable fields with value-based equality. Only the DOT number, country and state
 * have setters here. startTimeOfDay and timezone have no getters and appear only in toString,
 * equals and hashCode. equals and hashCode use all twelve fields, so changing any field changes
 * both, and an instance stored in a hash-based collection may then no longer be found.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.State;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

public final class CarrierInformation {
    private String carrierDotNumber;
    private String carrierName;
    private String city;
    private Country country;
    private long id;
    private boolean isDefault;
    private String phoneNumber;
    private LocalTime startTimeOfDay;
    private State state;
    private String street;
    private DateTimeZone timezone;
    private String zip;

    public final long getId() {
        return this.id;
    }

    public final String getCarrierName() {
        return this.carrierName;
    }

    public final String getCarrierDotNumber() {
        return this.carrierDotNumber;
    }

    public final String getCity() {
        return this.city;
    }

    public final Country getCountry() {
        return this.country;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final State getState() {
        return this.state;
    }

    public final String getStreet() {
        return this.street;
    }

    public final String getZip() {
        return this.zip;
    }

    public final boolean isDefault() {
        return this.isDefault;
    }

    /**
     * Joins street, city, state, country and zip with single spaces, and state and country
     * contribute their toString forms. trim removes whitespace only at the ends, so an empty part
     * in the middle leaves a double space, and a null part appears as the text null. For example,
     * an empty street and an empty zip produce a leading and a trailing space, and trim removes
     * both.
     */
    public final String getFullAddress() {
        String address = this.street + " " + this.city + " " + this.state + " " + this.country + " " + this.zip;
        return address.trim();
    }

    public final void setCarrierDotNumber(String carrierDotNumber) {
        this.carrierDotNumber = carrierDotNumber;
    }

    public final void setCountry(Country country) {
        this.country = country;
    }

    public final void setState(State state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "CarrierInformation(id=" + this.id + ", carrierName=" + this.carrierName + ", carrierDotNumber=" + this.carrierDotNumber + ", city=" + this.city + ", country=" + this.country + ", phoneNumber=" + this.phoneNumber + ", startTimeOfDay=" + this.startTimeOfDay + ", state=" + this.state + ", street=" + this.street + ", timezone=" + this.timezone + ", zip=" + this.zip + ", isDefault=" + this.isDefault + ")";
    }

    @Override
    public boolean equals(Object obj) {
        boolean idEqual;
        boolean fieldsEqual;
        boolean defaultEqual;
        if (this == obj) {
            return true;
        }
        // The class is final, so instanceof here means the same class. Intrinsics.areEqual is a
        // null-safe equals: two null fields match, while null against a value does not. isDefault
        // is checked last.
        if (obj instanceof CarrierInformation) {
            CarrierInformation carrierInformation = (CarrierInformation) obj;
            if (this.id == carrierInformation.id) {
                idEqual = true;
            } else {
                idEqual = false;
            }
            if (idEqual && Intrinsics.areEqual((Object) this.carrierName, (Object) carrierInformation.carrierName) && Intrinsics.areEqual((Object) this.carrierDotNumber, (Object) carrierInformation.carrierDotNumber) && Intrinsics.areEqual((Object) this.city, (Object) carrierInformation.city) && Intrinsics.areEqual(this.country, carrierInformation.country) && Intrinsics.areEqual((Object) this.phoneNumber, (Object) carrierInformation.phoneNumber) && Intrinsics.areEqual(this.startTimeOfDay, carrierInformation.startTimeOfDay) && Intrinsics.areEqual(this.state, carrierInformation.state) && Intrinsics.areEqual((Object) this.street, (Object) carrierInformation.street) && Intrinsics.areEqual(this.timezone, carrierInformation.timezone) && Intrinsics.areEqual((Object) this.zip, (Object) carrierInformation.zip)) {
                fieldsEqual = true;
            } else {
                fieldsEqual = false;
            }
            if (fieldsEqual) {
                if (this.isDefault == carrierInformation.isDefault) {
                    defaultEqual = true;
                } else {
                    defaultEqual = false;
                }
                if (defaultEqual) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from id folded like Long.hashCode, so id 5 gives 5. It then adds each field in
        // equals order, multiplying by 31 each time, with 0 for a null field and 1 or 0 for
        // isDefault, which keeps it consistent with equals.
        long id = this.id;
        int result = (int) (id ^ (id >>> 32));
        result = result * 31 + (this.carrierName != null ? this.carrierName.hashCode() : 0);
        result = result * 31 + (this.carrierDotNumber != null ? this.carrierDotNumber.hashCode() : 0);
        result = result * 31 + (this.city != null ? this.city.hashCode() : 0);
        result = result * 31 + (this.country != null ? this.country.hashCode() : 0);
        result = result * 31 + (this.phoneNumber != null ? this.phoneNumber.hashCode() : 0);
        result = result * 31 + (this.startTimeOfDay != null ? this.startTimeOfDay.hashCode() : 0);
        result = result * 31 + (this.state != null ? this.state.hashCode() : 0);
        result = result * 31 + (this.street != null ? this.street.hashCode() : 0);
        result = result * 31 + (this.timezone != null ? this.timezone.hashCode() : 0);
        result = result * 31 + (this.zip != null ? this.zip.hashCode() : 0);
        return result * 31 + (this.isDefault ? 1 : 0);
    }
}
