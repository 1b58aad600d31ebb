/*
 * Gson type token for a NameIdWrapper list, used by DriverDailyAdapter to parse
 * "trailersAttached".
 */
package app.api.adapter;

import com.google.gson.reflect.TypeToken;
import com.solnonia.vtlib.model.impl.NameIdWrapper;

import java.util.List;

public final class TrailersAttachedTypeToken extends TypeToken<List<? extends NameIdWrapper>> {
    TrailersAttachedTypeToken() {
    }
}
