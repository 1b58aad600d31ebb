/*
 * Gson type token for a NameIdWrapper list, used by DriverDailyAdapter to parse "trailerHistory".
 */
package app.api.adapter;

import com.google.gson.reflect.TypeToken;
import com.solnonia.vtlib.model.impl.NameIdWrapper;

import java.util.List;

public final class TrailerHistoryTypeToken extends TypeToken<List<? extends NameIdWrapper>> {
    TrailerHistoryTypeToken() {
    }
}
