package com.solnonia.vtlib.form.model;

import android.content.Context;

/**
 * Kind of DVIR inspection. The label is the string resource of that name when the app has one.
 */
public enum InspectionType {
    PRE_TRIP("Pre-Trip", "inspection_type_pre_trip"),
    POST_TRIP("Post-Trip", "inspection_type_post_trip"),
    AD_HOC("Ad Hoc", "inspection_type_ad_hoc");

    private final String label;
    private final String labelResourceName;

    InspectionType(String label, String labelResourceName) {
        this.label = label;
        this.labelResourceName = labelResourceName;
    }

    public final String getLabel(Context context) {
        int id = context.getResources().getIdentifier(this.labelResourceName, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : this.label;
    }
}
