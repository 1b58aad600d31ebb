/*
 * Holds one vehicle inspection report as a mutable bean on top of Model, with Gson annotations
 * mapping several fields to the server's JSON names. Callers fill it through setters and read it
 * back through getters, and the only derived value is isCertified, which checks the status field.
 * A new instance starts with an empty certify message and location, an empty form list and the
 * NOT_STARTED status. Ids start at zero, the odometer at 0.0, and the times, condition, signature
 * and both type fields at null.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.vtlib.form.model.DvirStatus;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.media.Media;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public final class Dvir extends Model {
    private String certifyMessage;
    /**
     * Gson reads and writes this under the JSON name accountId, so renaming the Java field does
     * not change the wire format; userServerId below works the same way with userId.
     */
    @SerializedName("accountId")
    private long accountServerId;
    @SerializedName("userId")
    private long userServerId;
    private String generalComments;
    @SerializedName("equipmentCondition")
    private DvirCondition condition;
    /**
     * Declared transient, so Gson leaves it out of both writing and parsing; after a report is
     * parsed, the constructor's empty list stays in place until setDvirForms supplies forms.
     */
    private transient List<DvirForm> dvirForms;
    private String location;
    /**
     * Written as signature, and on reading either signature or signatureMediaId fills it; if both
     * keys appear in one object, Gson keeps whichever it reads last.
     */
    @SerializedName(value = "signature", alternate = {"signatureMediaId"})
    private Media signature;
    private DateTime endTime;
    private DvirStatus status;
    public DateTime startTime;
    public InspectorType inspectorType;
    public InspectionType inspectionType;
    private double odometerKm;

    public final long getAccountServerId() {
        return this.accountServerId;
    }

    public final String getCertifyMessage() {
        return this.certifyMessage;
    }

    public final String getGeneralComments() {
        return this.generalComments;
    }

    public final DvirCondition getCondition() {
        return this.condition;
    }

    public final List<DvirForm> getDvirForms() {
        return this.dvirForms;
    }

    public final String getLocation() {
        return this.location;
    }

    public final Media getSignature() {
        return this.signature;
    }

    public final DateTime getEndTime() {
        return this.endTime;
    }

    public final DvirStatus getStatus() {
        return this.status;
    }

    /**
     * True only for the CERTIFIED status; a null status, which setStatus allows, gives false.
     */
    public final boolean isCertified() {
        return this.status == DvirStatus.CERTIFIED;
    }

    public final DateTime getStartTime() {
        return this.startTime;
    }

    public final InspectorType getInspectorType() {
        return this.inspectorType;
    }

    public final InspectionType getInspectionType() {
        return this.inspectionType;
    }

    public final double getOdometerKm() {
        return this.odometerKm;
    }

    public final void setAccountServerId(long accountServerId) {
        this.accountServerId = accountServerId;
    }

    public final void setCertifyMessage(String certifyMessage) {
        this.certifyMessage = certifyMessage;
    }

    public final void setGeneralComments(String generalComments) {
        this.generalComments = generalComments;
    }

    public final void setCondition(DvirCondition condition) {
        this.condition = condition;
    }

    public final void setDvirForms(List<DvirForm> dvirForms) {
        this.dvirForms = dvirForms;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setSignature(Media signature) {
        this.signature = signature;
    }

    public final void setEndTime(DateTime endTime) {
        this.endTime = endTime;
    }

    public final void setStartTime(DateTime startTime) {
        this.startTime = startTime;
    }

    public final void setStatus(DvirStatus status) {
        this.status = status;
    }

    public final void setOdometerKm(double odometerKm) {
        this.odometerKm = odometerKm;
    }

    public final void setInspectorType(InspectorType inspectorType) {
        this.inspectorType = inspectorType;
    }

    public final void setInspectionType(InspectionType inspectionType) {
        this.inspectionType = inspectionType;
    }

    public final void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    public final long getUserServerId() {
        return this.userServerId;
    }

    public Dvir() {
        this.certifyMessage = "";
        this.dvirForms = new ArrayList<>();
        this.location = "";
        this.status = DvirStatus.NOT_STARTED;
    }
}
