/*
 * onLocationUpdate turns each position fix into a check. It returns early for a marked session or
 * a no-position marker, then looks up the session's user and that user's home terminal, and
 * returns quietly when either is missing. Only then is the great-circle distance from the terminal
 * computed and compared to the radius.
 */
package hos.rules.exemptions;

import android.content.Context;
import android.content.Intent;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.activities.ShortHaulViolationActivityDialog;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import com.solnonia.vtlib.util.UserPermissionChecker;

/**
 * Watches the short-haul radius: a driver who claims the short-haul exception must stay within
 * 150 air-miles of the home terminal. Going farther opens the short-haul violation dialog, once
 * per session: the dialog marks the session, and isDirty reads that mark.
 */
public final class TimeService {
    private static final double SHORT_HAUL_RADIUS_MILES = 150.0;
    private static final double EARTH_RADIUS_MILES = 3958.8;

    private final Context context;
    private final TerminalProvider terminalProvider;
    private final UserPermissionChecker userPermissionChecker;

    public TimeService(Context context, TerminalProvider terminalProvider, UserPermissionChecker userPermissionChecker) {
        // The application context outlives any screen. Since it is not an activity, starting the
        // dialog from it needs FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        this.terminalProvider = terminalProvider;
        this.userPermissionChecker = userPermissionChecker;
    }

    public final void onLocationUpdate(IUserSession userSession, double latitude, double longitude, IDriverDaily daily) {
        if (userSession.isDirty() || latitude == DistanceUnits.INSTANCE.getInvalidCoordinate()
                || longitude == DistanceUnits.INSTANCE.getInvalidCoordinate()) {
            return;
        }
        User user = this.userPermissionChecker.getUser(userSession.getUserPreferenceUtil().getUserId());
        if (user == null) {
            return;
        }
        Terminal terminal = this.terminalProvider.findById(user.getHomeTerminalId());
        if (terminal == null) {
            return;
        }
        // The check is strict: a fix exactly 150 air-miles away does not open the dialog.
        if (airMiles(terminal.getLatitude(), terminal.getLongitude(), latitude, longitude) > SHORT_HAUL_RADIUS_MILES) {
            Intent intent = new Intent(this.context, ShortHaulViolationActivityDialog.class);
            intent.putExtra("MESSAGE", "More than 150 air-miles from the home terminal: the short-haul exception no longer applies.");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }

    /**
     * Haversine formula on a sphere of mean Earth radius in miles. Example: two points one degree
     * of latitude apart on the same meridian give dLat = 0.01745 rad and a = 7.6e-5, so the result
     * is about 2 × 3958.8 × 0.00873 = 69.1 miles.
     */
    private static double airMiles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }
}
