/*
 * Carries the full HashMap<Long, Long> type for Gson parsing.
 */
package com.solnonia.drivertraq.dvir;

import java.util.HashMap;

public final class DvirIdMapTypeToken extends com.google.gson.reflect.TypeToken<HashMap<Long, Long>> {

    DvirIdMapTypeToken() {}
}
