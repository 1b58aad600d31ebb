/*
 * Finds the nearest known place to a coordinate and describes the offset as text, and also
 * provides great-circle distance helpers. load starts a background job that unzips and parses a
 * gzipped CSV resource. The job inserts each row into two spatial indexes: one holds every place,
 * the other only places with a population of 5000 or more. findLocation blocks on that job before
 * querying, so every insert finishes before any lookup runs. describeDistance chains findLocation,
 * distanceKm or distanceMiles, and compassPoint.
 */
package app.geo

import android.content.res.Resources
import app.R
import hos.rules.exemptions.DistanceUnits
import app.core.data.csv.CsvReader
import com.vividsolutions.jts.index.strtree.GeometryItemDistance
import com.vividsolutions.jts.index.strtree.STRtree
import com.vividsolutions.jts.operation.distance.DistanceOp
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.vtlib.model.impl.GeoLocation
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.GeometryFactory
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTimeZone

object GeoLookup {
    private const val EARTH_RADIUS_KM = 6371.01

    /**
     * There are seventeen entries, with "N" repeated last, because bearings from 348.75 up to 360
     * round to index 16 and must still read as north.
     */
    private val COMPASS_POINTS = arrayOf(
        "N",
        "NNE",
        "NE",
        "ENE",
        "E",
        "ESE",
        "SE",
        "SSE",
        "S",
        "SSW",
        "SW",
        "WSW",
        "W",
        "WNW",
        "NW",
        "NNW",
        "N"
    )

    // Spatial indexes: every location, and only those with a population of at least 5000
    private val allLocations = STRtree()
    private val largeLocations = STRtree()

    /**
     * Set by load. Calling findLocation or describeDistance before load throws because this
     * lateinit property is still unset. If the background job failed, await rethrows its
     * exception.
     */
    private lateinit var deferred: Deferred<Any>

    fun load(resources: Resources) {
        // GlobalScope.async runs the parsing off the caller's thread, so load returns at once. The
        // result is consumed only through await in findLocation.
        deferred = GlobalScope.async {
            val allLocationStream = GZIPInputStream(resources.openRawResource(R.raw.world_cities))
            val allLocations = parseLocations(allLocationStream)
            cacheLocations(allLocations)
        }
    }

    private fun parseLocations(stream: InputStream): ArrayList<GeoLocation> {
        val result = ArrayList<GeoLocation>()
        val reader = InputStreamReader(stream)

        reader.use {
            val csv = CsvReader(it)
            while (true) {
                // readNext yields null at the end of input, which ends the loop. Each row needs at
                // least seven columns: the fourth must be a zone ID that DateTimeZone.forID
                // accepts, the fifth and sixth must parse as doubles and the seventh as an Int.
                // Otherwise parsing throws and the load job fails.
                val line = csv.readNext() ?: break
                var col = 0
                result += GeoLocation(
                    line[col],
                    line[col + 2],
                    line[col + 1],
                    DateTimeZone.forID(line[col + 3]),
                    line[col + 4].toDouble(),
                    line[col + 5].toDouble(),
                    line[col + 6].toInt()
                )
            }
        }

        return result
    }

    private fun cacheLocations(locations: ArrayList<GeoLocation>) {
        synchronized(this) {
            locations.forEach {
                // A place with a population of exactly 5000 goes into both indexes.
                if (it.population >= 5000) {
                    largeLocations.insert(it.getEnvelopeInternal(), it)
                }

                allLocations.insert(it.getEnvelopeInternal(), it)
            }
        }
    }

    fun distanceMiles(lati: Double, long: Double, lati1: Double, long1: Double): Double {
        return distanceKm(lati, long, lati1, long1) * DistanceUnits.MILES.perKilometer()

    }

    fun distanceKm(lati: Double, long: Double, lati1: Double, long1: Double): Double {
        val degToRad = Math.PI / 180.0

        // Uses the spherical law of cosines: the central angle in radians times the Earth radius.
        // For example, (0,0) to (0,1) gives acos(cos 1°) ≈ 0.017453 rad, and times 6371.01 that is
        // about 111.2 km.
        return  (acos(sin(lati * degToRad) * sin(lati1 * degToRad) +
                cos(lati * degToRad) * cos(lati1 * degToRad) *
                cos ((long1 * degToRad) - (long * degToRad))) * EARTH_RADIUS_KM)
    }

    /**
     * Returns the initial great-circle bearing from the first point to the second, with 0 meaning
     * north and values increasing clockwise. For example, (0,0) to (0,1) gives y = sin 1° and x =
     * 0, so atan2 yields 90, which is due east.
     */
    private fun bearing(lati: Double, long: Double, lati1: Double, long1: Double): Double {
        val degToRad = Math.PI / 180.0

        val lati1Rad = lati * degToRad
        val lati2Rad = lati1 * degToRad
        val diffLong = (long1 * degToRad) - (long * degToRad)

        val y = sin(diffLong) * cos(lati2Rad)
        val x = cos(lati1Rad) * sin(lati2Rad) -
                sin(lati1Rad) * cos(lati2Rad) * cos(diffLong)

        val bearing = atan2(y, x)

        // atan2 gives -180 to 180 degrees. Adding 360 and taking the remainder maps that to the
        // range from 0 up to but not including 360, so -90 becomes 270.
        return (bearing * 180 / Math.PI + 360) % 360 // in degrees
    }

    private fun compassPoint(lati: Double, long: Double, lati1: Double, long1: Double): String {
        // Each compass point covers 22.5 degrees, and rounding centres each sector on its point.
        // For example, 100 / 22.5 ≈ 4.44 rounds to 4, which is "E".
        var direction = Math.round(bearing(lati, long, lati1, long1) / 22.5)
        if (direction < 0) {
            direction += 16
        }

        return COMPASS_POINTS[direction.toInt()]
    }

    private fun findLocation(latitude: Double, longitude: Double, largest: Boolean): GeoLocation {
        runBlocking {
            deferred.await()
        }

        val searchPoint = GeometryFactory().createPoint(Coordinate(latitude, longitude))

        // When largest is set, the search uses the index that holds only places with a population
        // of 5000 or more. A small nearby place is then passed over for a larger one further away.
        return if (largest) {
            largeLocations.nearestNeighbour(searchPoint.getEnvelopeInternal(), searchPoint, GeometryItemDistance()) as GeoLocation
        } else {
            allLocations.nearestNeighbour(searchPoint.getEnvelopeInternal(), searchPoint, GeometryItemDistance()) as GeoLocation
        }
    }

    fun describeDistance(latitude: Double, longitude: Double, unit: OdometerUnits, largest: Boolean = false): String {
        val nearest = findLocation(latitude, longitude, largest)
        val abbreviation = unit.label

        val distance = (if (unit == OdometerUnits.MILES) {
            Math.round(distanceMiles(latitude, longitude, nearest.latitude, nearest.longitude))
        } else {
            Math.round(distanceKm(latitude, longitude, nearest.latitude, nearest.longitude))
        }).toInt()
        // The bearing is taken from the found place toward the query point, so the text gives the
        // position relative to that place. The result is the rounded distance, the unit label and
        // a space, then the compass point, a space, the name, a comma and the state.
        val nausea = compassPoint(nearest.latitude, nearest.longitude, latitude, longitude)

        return StringBuilder()
            .append(distance).append("$abbreviation ")
            .append(nausea).append(" ")
            .append(nearest.name).append(", ").append(nearest.state)
            .toString()
    }

    fun distanceToGeometry(latitude: Double, longitude: Double, geometry: Geometry): Double {
        // The JTS point uses x = longitude and y = latitude. nearestPoints[0] is the closest point
        // on the geometry, read back as y for latitude and x for longitude, and the distance is
        // returned in miles.
        val nearestPoints = DistanceOp.nearestPoints(geometry, GeometryFactory().createPoint(Coordinate(longitude, latitude)))
        val point = nearestPoints[0]

        return distanceMiles(latitude, longitude, point.y, point.x)
    }
}
