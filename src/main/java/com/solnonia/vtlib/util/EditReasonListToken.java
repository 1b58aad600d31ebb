/*
 * Carries List of EditReason as a full generic type for Gson deserialization.
 */
package com.solnonia.vtlib.util;

import com.google.gson.reflect.TypeToken;
import com.solnonia.vtlib.model.impl.EditReason;

import java.util.List;

public final class EditReasonListToken extends TypeToken<List<? extends EditReason>> {
    EditReasonListToken() {
    }
}
