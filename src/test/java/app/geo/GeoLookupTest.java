package app.geo;

import static org.junit.Assert.assertEquals;

import com.solnonia.hos.model.impl.OdometerUnits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** "<distance><unit> <compass point> <place>, <state>" from the nearest place in the app's city list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeoLookupTest {
    private static final double KM_PER_DEGREE = 6371.01 * Math.PI / 180;

    private static boolean loaded;

    @Before
    public void load() {
        // once: the indexes take no more places after their first query
        if (!loaded) GeoLookup.INSTANCE.load(RuntimeEnvironment.getApplication().getResources());
        loaded = true;
    }

    /** Great-circle distance on a 6371.01 km sphere. */
    @Test
    public void distanceIsGreatCircle() {
        assertEquals(KM_PER_DEGREE, GeoLookup.INSTANCE.distanceKm(10, 20, 11, 20), 1e-6);
        assertEquals(KM_PER_DEGREE / 1.609344, GeoLookup.INSTANCE.distanceMiles(10, 20, 11, 20), 1e-6);
        // a quarter of the equator
        assertEquals(90 * KM_PER_DEGREE, GeoLookup.INSTANCE.distanceKm(0, 0, 0, 90), 1e-6);
    }

    /** Abilene, TX is at 32.44863, -99.73279. */
    @Test
    public void describesDistanceAndDirectionFromTheNearestPlace() {
        // 10 miles (16.09344 km) due north
        double north = 32.44863 + 16.09344 / KM_PER_DEGREE;
        assertEquals("10mi N Abilene, TX", GeoLookup.INSTANCE.describeDistance(north, -99.73279, OdometerUnits.MILES, false));
        // 20 km east along the parallel: 0.21324 deg of longitude at 32.45 N
        assertEquals("20km E Abilene, TX", GeoLookup.INSTANCE.describeDistance(32.44863, -99.51955, OdometerUnits.KILOMETERS, false));
    }

    /** Parowan, UT (pop. 2533) lies 17.6 mi NE of Cedar City, UT (pop. 25372); "largest" skips places under 5000. */
    @Test
    public void largestSkipsPlacesUnderFiveThousand() {
        assertEquals("1mi N Parowan, UT", GeoLookup.INSTANCE.describeDistance(37.85253, -112.82721, OdometerUnits.MILES, false));
        assertEquals("18mi NE Cedar City, UT", GeoLookup.INSTANCE.describeDistance(37.85253, -112.82721, OdometerUnits.MILES, true));
    }
}
