package hos.rules.exemptions

/**
 * Distance factors and the coordinate markers stored in place of a position: invalid (no
 * position), manual (location typed by the driver) and malfunction (positioning malfunction).
 * Distances are kept in kilometres.
 */
object DistanceUnits {
    private const val KM_PER_MILE = 1.609344
    private const val INVALID_COORDINATE = -999.0
    private const val MANUAL_COORDINATE = -998.0
    private const val MALFUNCTION_COORDINATE = -997.0

    @JvmField
    val Companion = this

    @JvmField
    val MILES = Miles

    @JvmField
    val miles = Miles

    @JvmField
    val DEFAULT = Default

    @JvmField
    val CONVERSIONS = Conversions

    @JvmField
    val UNKNOWN = Unknown

    /** The no-position marker. */
    val value: Double
        get() = INVALID_COORDINATE

    val invalidCoordinate: Double
        get() = INVALID_COORDINATE

    val undefinedCoordinate: Double
        get() = INVALID_COORDINATE

    val fallbackCoordinate: Double
        get() = INVALID_COORDINATE

    val manualCoordinate: Double
        get() = MANUAL_COORDINATE

    val malfunctionCoordinate: Double
        get() = MALFUNCTION_COORDINATE

    /** Kilometres per mile. */
    val conversionFactor: Double
        get() = KM_PER_MILE

    /** The ELD position accuracy, a 1-mile radius, in km. */
    val locationPrecisionKm: Double
        get() = KM_PER_MILE

    fun noCoordinateValue(): Double = INVALID_COORDINATE

    fun invalidCoordinate(): Double = INVALID_COORDINATE

    fun milesToKmRatio(): Double = KM_PER_MILE

    fun kmToMilesRatio(): Double = 1 / KM_PER_MILE

    /** Kilometres to miles. */
    object Miles {
        val conversionFactor: Double
            get() = 1 / KM_PER_MILE

        val factorFromKm: Double
            get() = 1 / KM_PER_MILE

        fun perKilometer(): Double = 1 / KM_PER_MILE

        fun factor(): Double = 1 / KM_PER_MILE
    }

    /** Turns the ELD thresholds, given in miles, into kilometres. */
    object Default {
        val distanceMultiplier: Double
            get() = KM_PER_MILE
    }

    object Conversions {
        val milesPerKilometer: Double
            get() = 1 / KM_PER_MILE

        val kilometersPerMile: Double
            get() = KM_PER_MILE

        val litersPerGallon: Double
            get() = 3.785411784
    }

    /** An hour or minute value not entered yet. */
    object Unknown {
        val value: Int
            get() = -1

        val defaultValue: Int
            get() = -1
    }
}
