/*
 * Checks StateLocator.findLocation against the boundary data in the app resources. A point inside
 * each jurisdiction must give that State and its country, while a point outside every boundary or
 * with an impossible latitude gives null. Near a border the last jurisdiction found is kept until
 * the position is clearly past it, so results depend on the order of calls on one locator, and the
 * border test puts a distant fix first.
 */
package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.rx.AppSchedulerProvider;

import com.solnonia.hos.model.impl.State;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The jurisdiction of a position, from the boundaries in the app's raw resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StateLocatorTest {
    /**
     * A fresh locator for each test, so no jurisdiction held by another test carries over.
     */
    private StateLocator locator;

    @Before
    public void load() {
        // Swaps the io scheduler for the trampoline before the locator is built, so any work
        // scheduled there runs at once on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        locator = new StateLocator(new AppSchedulerProvider(), RuntimeEnvironment.getApplication().getResources());
    }

    @After
    public void reset() {
        // Restores the normal schedulers for other tests.
        RxJavaPlugins.reset();
    }

    /** A point well inside each state and province gives that jurisdiction and its country. */
    @Test
    public void pointsInsideEachJurisdictionGiveIt() {
        Object[][] places = {
                {State.AL, 32.8, -86.8}, {State.AK, 64.0, -150.0}, {State.AZ, 34.3, -111.7}, {State.AR, 34.9, -92.4},
                {State.CA, 37.2, -119.5}, {State.CO, 39.0, -105.5}, {State.CT, 41.6, -72.7}, {State.DE, 39.0, -75.5},
                {State.DC, 38.9, -77.03}, {State.FL, 28.5, -81.4}, {State.GA, 32.7, -83.4}, {State.HI, 19.6, -155.5},
                {State.ID, 44.4, -114.6}, {State.IL, 40.0, -89.2}, {State.IN, 39.9, -86.3}, {State.IA, 42.0, -93.5},
                {State.KS, 38.5, -98.4}, {State.KY, 37.5, -85.3}, {State.LA, 31.0, -92.0}, {State.ME, 45.4, -69.2},
                {State.MD, 39.0, -76.8}, {State.MA, 42.26, -71.8}, {State.MI, 43.6, -84.7}, {State.MN, 46.3, -94.3},
                {State.MS, 32.7, -89.7}, {State.MO, 38.4, -92.5}, {State.MT, 47.0, -109.6}, {State.NE, 41.5, -99.8},
                {State.NV, 39.3, -116.6}, {State.NH, 43.7, -71.6}, {State.NJ, 40.2, -74.6}, {State.NM, 34.4, -106.1},
                {State.NY, 42.9, -75.5}, {State.NC, 35.5, -79.4}, {State.ND, 47.5, -100.5}, {State.OH, 40.3, -82.8},
                {State.OK, 35.6, -97.5}, {State.OR, 43.9, -120.6}, {State.PA, 40.9, -77.8}, {State.RI, 41.7, -71.5},
                {State.SC, 33.9, -80.9}, {State.SD, 44.4, -100.2}, {State.TN, 35.9, -86.4}, {State.TX, 31.5, -99.3},
                {State.UT, 39.3, -111.7}, {State.VT, 44.0, -72.7}, {State.VA, 37.5, -78.8}, {State.WA, 47.4, -120.5},
                {State.WV, 38.6, -80.6}, {State.WI, 44.6, -89.9}, {State.WY, 43.0, -107.5}, {State.PR, 18.2, -66.5},
                {State.AB, 53.5, -113.5}, {State.BC, 54.0, -125.0}, {State.MB, 53.8, -98.8}, {State.NB, 46.5, -66.2},
                {State.NL, 48.9, -56.0}, {State.NS, 45.0, -63.0}, {State.NT, 62.5, -114.4}, {State.NU, 64.3, -96.0},
                {State.ON, 50.0, -85.0}, {State.PE, 46.35, -63.35}, {State.QC, 52.0, -72.0}, {State.SK, 54.0, -106.0},
                {State.YT, 63.0, -135.5},
        };
        // Collects every mismatch instead of stopping at the first, so one run lists all wrong
        // jurisdictions as expected->found, and "[]" means none.
        List<String> wrong = new ArrayList<>();
        for (Object[] p : places) {
            State expected = (State) p[0];
            StateLocation found = locator.findLocation((Double) p[1], (Double) p[2]);
            // Null, the wrong state, or a country other than State.getCountry() each count as
            // wrong.
            if (found == null || found.getState() != expected || found.getCountry() != expected.getCountry()) {
                wrong.add(expected + "->" + (found == null ? null : found.getState()));
            }
        }
        assertEquals("[]", wrong.toString());
    }

    /** Near a border the previous jurisdiction holds until the position is more than 0.55 mile from it. */
    @Test
    public void previousJurisdictionHoldsWithinHalfAMileOfItsBorder() {
        // the Kansas-Missouri line at 38.5 N as the boundaries draw it; a fix in Colorado first
        // each time, so that no earlier Kansas or Missouri fix is held
        double border = -94.70;
        // Steps east from 94.70 W in 0.001-degree steps until the point reads as Missouri; the
        // Colorado fix before each probe clears any held Kansas or Missouri result, so the probe
        // shows the drawn line itself, and the loop ends only once Missouri is found.
        while (true) {
            locator.findLocation(39.0, -105.5);
            StateLocation probe = locator.findLocation(38.5, border);
            if (probe != null && probe.getState() == State.MO) break;
            border += 0.001;
        }
        // Degrees of longitude per mile at 38.5 N: 69.17 miles per degree times cos 38.5 is about
        // 54.1, so one mile is about 0.0185 degree.
        double mile = 1 / (69.17 * Math.cos(Math.toRadians(38.5)));
        // Each call holds its result for the next, so order matters: 3 miles into Missouri gives
        // MO, 0.3 mile into Kansas is within 0.55 mile so MO holds, 1 mile into Kansas gives KS,
        // and 0.3 mile back into Missouri keeps KS.
        assertEquals(State.MO, locator.findLocation(38.5, border + 3 * mile).getState());
        assertEquals(State.MO, locator.findLocation(38.5, border - 0.3 * mile).getState());
        assertEquals(State.KS, locator.findLocation(38.5, border - 1.0 * mile).getState());
        assertEquals(State.KS, locator.findLocation(38.5, border + 0.3 * mile).getState());
    }

    @Test
    public void noJurisdictionOutsideTheBoundariesOrWithoutAPosition() {
        // A mid-Atlantic point lies inside no boundary and a latitude of -999 is no position, so
        // both give null.
        assertNull(locator.findLocation(30.0, -40.0));
        assertNull(locator.findLocation(-999.0, -96.8));
    }
}
