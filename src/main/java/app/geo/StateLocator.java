/*
 * Finds the state or province that contains a latitude and longitude by testing the point against
 * boundary geometries. The constructor fills an index-to-State table, then starts BoundaryLoader
 * on the IO scheduler, which appends geometries whose list positions match that table. Until
 * loading finishes, lookups see an empty or partial list and may return null. findLocation first
 * retests the last matched boundary, then scans the whole list, and keeps the earlier result when
 * a new match lies close to the old boundary.
 */
package app.geo;

import android.content.res.Resources;
import android.util.SparseArray;

import app.rx.SchedulerProvider;

import com.solnonia.hos.model.impl.State;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.InputStreamInStream;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import hos.rules.exemptions.DistanceUnits;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StateLocator {
    /**
     * Synchronized because loading appends from another thread while lookups read. Position i
     * holds the boundary for statesByIndex entry i.
     */
    private List<Geometry> boundaries;
    private volatile Geometry lastBoundary;
    private volatile StateLocation lastLocation;
    private final String nameField = "NAME";
    private final String preNameField = "PRENAME";
    private final String prisoAbbrField = "PRISOABBR";
    private final String stateCodeField = "STUSPS";
    /**
     * Entries 0 to 55 line up with the 56 US geometries and entries 56 to 68 with the 13 Canadian
     * ones, in the order BoundaryLoader reads them.
     */
    private final SparseArray<State> statesByIndex = new SparseArray<>(69);
    /**
     * The distance from the last boundary beyond which a point may switch to a newly matched
     * state. The unit is whatever GeoLookup.distanceToGeometry returns.
     */
    private final double tolerance = 0.55d;

    public StateLocator(SchedulerProvider schedulerProvider, Resources resources) {
        this.boundaries = Collections.synchronizedList(new LinkedList<Geometry>());
        this.statesByIndex.put(0, State.AL);
        this.statesByIndex.put(1, State.AK);
        this.statesByIndex.put(2, State.AZ);
        this.statesByIndex.put(3, State.AR);
        this.statesByIndex.put(4, State.CA);
        this.statesByIndex.put(5, State.CO);
        this.statesByIndex.put(6, State.CT);
        this.statesByIndex.put(7, State.DE);
        this.statesByIndex.put(8, State.DC);
        this.statesByIndex.put(9, State.GA);
        this.statesByIndex.put(10, State.HI);
        this.statesByIndex.put(11, State.ID);
        this.statesByIndex.put(12, State.IL);
        this.statesByIndex.put(13, State.IN);
        this.statesByIndex.put(14, State.IA);
        this.statesByIndex.put(15, State.KS);
        this.statesByIndex.put(16, State.MD);
        this.statesByIndex.put(17, State.MN);
        this.statesByIndex.put(18, State.MS);
        this.statesByIndex.put(19, State.MT);
        this.statesByIndex.put(20, State.NV);
        this.statesByIndex.put(21, State.NJ);
        this.statesByIndex.put(22, State.NM);
        this.statesByIndex.put(23, State.ND);
        this.statesByIndex.put(24, State.OK);
        this.statesByIndex.put(25, State.PA);
        this.statesByIndex.put(26, State.SC);
        this.statesByIndex.put(27, State.SD);
        this.statesByIndex.put(28, State.UT);
        this.statesByIndex.put(29, State.VT);
        this.statesByIndex.put(30, State.WV);
        this.statesByIndex.put(31, State.WY);
        this.statesByIndex.put(32, State.AS);
        this.statesByIndex.put(33, State.PR);
        this.statesByIndex.put(34, State.FL);
        this.statesByIndex.put(35, State.KY);
        this.statesByIndex.put(36, State.LA);
        this.statesByIndex.put(37, State.ME);
        this.statesByIndex.put(38, State.MA);
        this.statesByIndex.put(39, State.MI);
        this.statesByIndex.put(40, State.MO);
        this.statesByIndex.put(41, State.NE);
        this.statesByIndex.put(42, State.NH);
        this.statesByIndex.put(43, State.NY);
        this.statesByIndex.put(44, State.NC);
        this.statesByIndex.put(45, State.OH);
        this.statesByIndex.put(46, State.OR);
        this.statesByIndex.put(47, State.RI);
        this.statesByIndex.put(48, State.TN);
        this.statesByIndex.put(49, State.TX);
        this.statesByIndex.put(50, State.VA);
        this.statesByIndex.put(51, State.WA);
        this.statesByIndex.put(52, State.WI);
        this.statesByIndex.put(53, State.GU);
        this.statesByIndex.put(54, State.MP);
        this.statesByIndex.put(55, State.VI);
        this.statesByIndex.put(56, State.AB);
        this.statesByIndex.put(57, State.NU);
        this.statesByIndex.put(58, State.QC);
        this.statesByIndex.put(59, State.NS);
        this.statesByIndex.put(60, State.YT);
        this.statesByIndex.put(61, State.NB);
        this.statesByIndex.put(62, State.NT);
        this.statesByIndex.put(63, State.MB);
        this.statesByIndex.put(64, State.BC);
        this.statesByIndex.put(65, State.PE);
        this.statesByIndex.put(66, State.NL);
        this.statesByIndex.put(67, State.SK);
        this.statesByIndex.put(68, State.ON);
        // Called last, so the state table is complete before any geometry arrives. Loading is
        // asynchronous, so the constructor returns before any boundary exists.
        load(schedulerProvider, resources);
    }

    public final void load(SchedulerProvider schedulerProvider, Resources resources) {
        Observable.fromCallable(new BoundaryLoader(this, resources)).subscribeOn(schedulerProvider.io()).subscribe();
    }

    /**
     * Reads count consecutive WKB geometries and appends them in order. The stream is closed in
     * every case, and geometries read before a failure remain in the list.
     */
    public final void readBoundaries(InputStream wkbStream, int count) throws ParseException, IOException {
        InputStreamInStream inStream = new InputStreamInStream(wkbStream);
        WKBReader wkbReader = new WKBReader();
        try {
            for (int index = 0; index < count; index++) {
                List<Geometry> list = this.boundaries;
                Geometry geometry = wkbReader.read(inStream);
                list.add(geometry);
            }
        } finally {
            wkbStream.close();
        }
    }

    public final StateLocation findLocation(double latitude, double longitude) {
        // A coordinate equal to the DistanceUnits sentinel means there is no position, and the
        // lookup returns null.
        if (latitude == DistanceUnits.Companion.getValue() || longitude == DistanceUnits.Companion.getValue()) {
            return null;
        }
        // JTS coordinates take x then y, so longitude comes first.
        Geometry point = new GeometryFactory().createPoint(new Coordinate(longitude, latitude));
        // A point still inside the previous boundary gets the cached location without a scan.
        if (this.lastBoundary != null) {
            Geometry geometry = this.lastBoundary;
            if (geometry == null) {
                throw new NullPointerException();
            } else if (point.within(geometry)) {
                return this.lastLocation;
            }
        }
        int size = this.boundaries.size();
        // The scan runs in index order and the first containing boundary wins. A point inside none
        // of them returns null.
        for (int i = 0; i < size; i++) {
            Geometry boundary = this.boundaries.get(i);
            if (point.within(boundary)) {
                // Keep the previous state unless the point is farther than the tolerance from its boundary
                if (this.lastBoundary != null) {
                    double tolerance = this.tolerance;
                    GeoLookup geoLookup = GeoLookup.INSTANCE;
                    Geometry lastGeometry = this.lastBoundary;
                    if (lastGeometry == null) {
                        throw new NullPointerException();
                    }
                    // Here the point is already outside lastBoundary. With tolerance 0.55, a
                    // distance of 0.3 keeps the old state and 0.8 switches to boundary i. A NaN
                    // distance also keeps the old state, because the comparison is false.
                    if (!(tolerance < geoLookup.distanceToGeometry(latitude, longitude, lastGeometry))) {
                        return this.lastLocation;
                    }
                }
                this.lastBoundary = boundary;
                State state = this.statesByIndex.get(i);
                this.lastLocation = new StateLocation(state.getCountry(), state);
                return this.lastLocation;
            }
        }
        return null;
    }
}
