package com.solnonia.vtlib.form.model;

import android.content.Context;

/**
 * Who performs a DVIR inspection. The label is the string resource of that name when the app has one.
 */
public enum InspectorType {
    DRIVER("Driver", "inspector_type_driver"),
    MECHANIC("Mechanic", "inspector_type_mechanic"),
    OTHER("Other", "inspector_type_other");

    private final String label;
    private final String labelResourceName;

    InspectorType(String label, String labelResourceName) {
        this.label = label;
        this.labelResourceName = labelResourceName;
    }

    public final String getLabel(Context context) {
        int id = context.getResources().getIdentifier(this.labelResourceName, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : this.label;
    }
}
