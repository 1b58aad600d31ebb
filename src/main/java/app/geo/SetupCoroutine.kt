/*
 * Loads location data for a GeoLookup by parsing three raw resources concurrently on the IO
 * dispatcher and caching each result. Once all three have finished, it launches two further loads
 * in the given scope. IOException and ParseException are logged to Crashlytics and Logcat rather
 * than rethrown.
 */
package app.geo

import android.content.res.Resources
import android.util.Log
import app.RawIds
import com.crashlytics.android.Crashlytics
import com.vividsolutions.jts.io.ParseException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

internal suspend fun GeoLookup.setupCoroutine(scope: CoroutineScope, resources: Resources) {
    try {
        // parse the city data files in parallel
        val parseUsCities = scope.async(Dispatchers.IO) {
            parseLocationsFrom(resources.openRawResource(RawIds.cities500_usa)).cacheLocationsFrom()
        }
        val parseCanCities = scope.async(Dispatchers.IO) {
            parseLocationsFrom(resources.openRawResource(RawIds.cities500_canada)).cacheLocationsFrom()
        }
        val parseMexCities = scope.async(Dispatchers.IO) {
            parseLocationsFrom(resources.openRawResource(RawIds.cities500_mexico)).cacheLocationsFrom()
        }

        // wait until all city data has been parsed
        awaitAll(parseUsCities, parseCanCities, parseMexCities)

        // after we've got the city data, start the remaining loads
        scope.launch {
            // These loads are launched without being awaited, so this function returns before they
            // finish, and their exceptions escape the surrounding try/catch.
            allLocations().load()
        }
        scope.launch {
            largeLocations().load()
        }
    } catch (ioe: IOException) {
        Crashlytics.logException(ioe)
        // The log tag is the scope's class name, not GeoLookup's.
        Log.e(scope.javaClass.simpleName, "Error parsing WKB stream.", ioe)
    } catch (pex: ParseException) {
        Crashlytics.logException(pex)
        Log.e(scope.javaClass.simpleName, "Error parsing WKB stream.", pex)
    }
}
