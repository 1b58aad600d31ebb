/*
 * Enumerates document categories, each pairing a fixed English label used for lookup with a string
 * resource id used for localized display text.
 */
package com.solnonia.vtlib.model.impl;

import android.content.Context;
import android.util.Log;

import app.StringRes;

import kotlin.jvm.internal.Intrinsics;

public enum DocumentType {
    BILL_OF_LADING("Bill of Lading", StringRes.dd_bill_of_lading),
    FUEL_RECEIPT("Fuel Receipt", StringRes.dd_fuel_receipt),
    ACCIDENT_PHOTO("Accident Photo", StringRes.dd_accident_photo),
    CITATION("Citation", StringRes.dd_citation),
    SCALE_TICKET("Scale Ticket", StringRes.dd_scale_ticket),
    PDF("PDF", StringRes.dd_pdf),
    OTHER("Other", StringRes.other);

    public static final Companion Companion = new Companion();
    private final String label;
    private final int labelResId;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the type with the given label, or {@code defaultType} if none matches.
         */
        public final DocumentType findByLabel(String label, DocumentType defaultType) {
            // Scans linearly and compares labels exactly, so the match is case-sensitive and a
            // null label matches nothing. When nothing matches, it logs a warning and returns
            // defaultType as given, which may itself be null.
            for (DocumentType type : DocumentType.values()) {
                if (Intrinsics.areEqual((Object) type.getLabel(), (Object) label)) {
                    return type;
                }
            }
            Log.w(DocumentType.class.getName(), "Error parsing enum from name '" + label + "' using supplied default.");
            return defaultType;
        }
    }

    private DocumentType(String label, int labelResId) {
        this.label = label;
        this.labelResId = labelResId;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getLabelFromRes(Context context) {
        // Resolves the resource through the given Context, so the text follows that context's
        // locale, while getLabel always returns the fixed label.
        String string = context.getString(this.labelResId);
        return string;
    }
}
