/*
 * Holds a terminal's address, contact details, coordinates, day start, time zone and optional
 * deletion time, on top of Model's fields. Most fields change through setters that throw on null.
 * Strings start empty, coordinates start as NaN, the day start is midnight and the time zone is
 * the JVM default. state and country get no initial value, so their getters throw until a setter
 * has run or the public field has been assigned. deletedAt is the one nullable field with a setter
 * that accepts null.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.ITerminal;

import java.io.Serializable;

import kotlin.jvm.internal.DoubleCompanionObject;
import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

public final class Terminal extends Model implements Serializable, ITerminal {

    private String name = "";

    /**
     * Gson uses the JSON key mainOffice for this flag.
     */
    @SerializedName("mainOffice")
    private boolean isMainOffice;

    private LocalTime startTimeOfDay;
    /**
     * NaN is unequal to every value, itself included, so test for an unset coordinate with
     * Double.isNaN, not ==.
     */
    private double latitude = DoubleCompanionObject.INSTANCE.getNaN();
    private double longitude = DoubleCompanionObject.INSTANCE.getNaN();
    /**
     * Public, so it can be assigned directly without the setter's null check. getState throws
     * while it is null.
     */
    public State state;

    private String postalCode = "";

    private String phoneNumber = "";

    private String city = "";

    private String street = "";

    private String terminalCode = "";

    public Country country;

    private DateTimeZone timeZone;
    private DateTime deletedAt;

    public boolean isMainOffice() {
        return this.isMainOffice;
    }

    public void setMainOffice(boolean isMainOffice) {
        this.isMainOffice = isMainOffice;
    }

    public LocalTime getStartTimeOfDay() {
        return this.startTimeOfDay;
    }

    public DateTime getDeletedAt() {
        return this.deletedAt;
    }

    public void setDeletedAt(DateTime deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setStartTimeOfDay(LocalTime startTimeOfDay) {
        Intrinsics.checkParameterIsNotNull(startTimeOfDay, "<set-?>");
        this.startTimeOfDay = startTimeOfDay;
    }

    /**
     * Throws Kotlin's UninitializedPropertyAccessException while country is null. The throw null
     * after it is never reached, because the helper always throws.
     */
    public final Country getCountry() {
        Country country = this.country;
        if (country != null) {
            return country;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("country");
            throw null;
        }
    }

    public final String getName() {
        return this.name;
    }

    public final State getState() {
        State state = this.state;
        if (state != null) {
            return state;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("state");
            throw null;
        }
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public void setPostalCode(String postalCode) {
        Intrinsics.checkParameterIsNotNull(postalCode, "<set-?>");
        this.postalCode = postalCode;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        Intrinsics.checkParameterIsNotNull(phoneNumber, "<set-?>");
        this.phoneNumber = phoneNumber;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        Intrinsics.checkParameterIsNotNull(city, "<set-?>");
        this.city = city;
    }

    public String getStreet() {
        return this.street;
    }

    public void setStreet(String street) {
        Intrinsics.checkParameterIsNotNull(street, "<set-?>");
        this.street = street;
    }

    public String getTerminalCode() {
        return this.terminalCode;
    }

    public void setTerminalCode(String terminalCode) {
        Intrinsics.checkParameterIsNotNull(terminalCode, "<set-?>");
        this.terminalCode = terminalCode;
    }

    public final DateTimeZone getTimeZone() {
        return this.timeZone;
    }

    public final void setTimeZone(DateTimeZone timeZone) {
        Intrinsics.checkParameterIsNotNull(timeZone, "<set-?>");
        this.timeZone = timeZone;
    }

    public final void setCountry(Country country) {
        Intrinsics.checkParameterIsNotNull(country, "<set-?>");
        this.country = country;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setState(State state) {
        Intrinsics.checkParameterIsNotNull(state, "<set-?>");
        this.state = state;
    }

    /**
     * Takes any double, including NaN, with no range check.
     */
    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Field initializers run first and set empty strings and NaN coordinates. The body then sets
     * the day start to midnight and the zone to the default in effect now, so later changes to the
     * JVM default do not reach existing terminals.
     */
    public Terminal() {
        LocalTime time = LocalTime.MIDNIGHT;
        Intrinsics.checkExpressionValueIsNotNull(time, "LocalTime.MIDNIGHT");
        this.startTimeOfDay = time;
        this.street = "";
        this.terminalCode = "";
        DateTimeZone zone = DateTimeZone.getDefault();
        Intrinsics.checkExpressionValueIsNotNull(zone, "DateTimeZone.getDefault()");
        this.timeZone = zone;
    }
}
