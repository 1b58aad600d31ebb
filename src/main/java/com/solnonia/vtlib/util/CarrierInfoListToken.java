/*
 * Carries List of CarrierInformation as a full generic type for Gson deserialization.
 */
package com.solnonia.vtlib.util;

import com.google.gson.reflect.TypeToken;
import com.solnonia.vtlib.model.impl.CarrierInformation;

import java.util.List;

public final class CarrierInfoListToken extends TypeToken<List<? extends CarrierInformation>> {
    CarrierInfoListToken() {
    }
}
