/*
 * Gson type token for a list of NameIdWrapper values, used by DriverDailyAdapter to parse
 * "coDriverHistory".
 */
package app.api.adapter;

import com.google.gson.reflect.TypeToken;
import com.solnonia.vtlib.model.impl.NameIdWrapper;

import java.util.List;

public final class CoDriverHistoryTypeToken extends TypeToken<List<? extends NameIdWrapper>> {
    CoDriverHistoryTypeToken() {
    }
}
