/*
 * Carries a past inspection's areas, equipment id, start time, inspector and inspection types and
 * user id as read-only data on top of Model. No setters or constructor are declared here, and
 * areas has no initial list, so getAreas can return null.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;

import java.util.List;

import org.joda.time.DateTime;

public final class DvirFormHistory extends Model {
    private List<DvirArea> areas;
    private long equipmentId;
    private DateTime startTime;
    private InspectorType inspectorType;
    private InspectionType inspectionType;
    private long userId;

    public final List<DvirArea> getAreas() {
        return this.areas;
    }

    public final long getEquipmentId() {
        return this.equipmentId;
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

    public final long getUserId() {
        return this.userId;
    }
}
