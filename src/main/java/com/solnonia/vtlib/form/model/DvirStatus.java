package com.solnonia.vtlib.form.model;

import android.content.Context;

/**
 * State of a DVIR. The label is the string resource of that name when the app has one.
 */
public enum DvirStatus {
    NOT_STARTED("Not Started", "dvir_status_not_started"),
    IN_PROGRESS("In Progress", "dvir_status_in_progress"),
    CERTIFIED("Certified", "dvir_status_certified");

    private final String label;
    private final String labelResourceName;

    DvirStatus(String label, String labelResourceName) {
        this.label = label;
        this.labelResourceName = labelResourceName;
    }

    public final String getLabel(Context context) {
        int id = context.getResources().getIdentifier(this.labelResourceName, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : this.label;
    }
}
