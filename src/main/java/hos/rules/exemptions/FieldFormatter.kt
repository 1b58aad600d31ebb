package hos.rules.exemptions

import org.joda.time.Duration
import java.util.Locale

/**
 * Field formats of the ELD output file (49 CFR 395 appendix A). Distances come in km and are
 * written in miles unless metric is asked for; engine hours are written in hours with one
 * decimal.
 */
object FieldFormatter {
    private const val KM_PER_MILE = 1.609344

    fun formatValue(value: Any?): String = value?.toString() ?: ""

    fun formatField(text: String?): String = text?.trim() ?: ""

    fun formatField(text: String?, metric: Boolean): String = formatField(text)

    /** The file data check value: four hex digits. */
    fun formatField(checkValue: Int): String = String.format(Locale.US, "%04X", checkValue and 0xffff)

    /** A line data check value: two hex digits. */
    fun formatCheckValue(checkValue: Int): String = String.format(Locale.US, "%02X", checkValue and 0xff)

    fun formatComment(text: String?): String = limit(formatField(text), 60)

    fun formatNote(text: String?): String = limit(formatField(text), 60)

    fun formatLocation(text: String?): String = limit(formatField(text), 60)

    fun formatTrailerNumbers(text: String?): String = limit(formatField(text), 32)

    /**
     * X for no position, M for a location entered by hand, E for a positioning malfunction;
     * otherwise two decimals, or one at reduced precision.
     */
    fun formatCoordinate(value: Double, reducedPrecision: Boolean): String = when (value) {
        DistanceUnits.invalidCoordinate -> "X"
        DistanceUnits.manualCoordinate -> "M"
        DistanceUnits.malfunctionCoordinate -> "E"
        else -> String.format(Locale.US, if (reducedPrecision) "%.1f" else "%.2f", value)
    }

    /** Total vehicle miles, or km when metric. */
    @JvmName("formatOdometer")
    fun formatTotalMiles(odometerKm: Double, metric: Boolean): String = wholeDistance(odometerKm, metric)

    /** Vehicle miles since the last power-up, or km when metric. */
    @JvmName("formatDistance")
    fun formatAccumulatedMiles(distanceKm: Double, metric: Boolean): String = wholeDistance(distanceKm, metric)

    @JvmName("formatEngineHours")
    fun formatTotalEngineHours(engineHours: Duration?, metric: Boolean): String = hours(engineHours)

    @JvmName("formatElapsed")
    fun formatElapsedEngineHours(engineHours: Duration?, metric: Boolean): String = hours(engineHours)

    private fun wholeDistance(km: Double, metric: Boolean): String =
        Math.round(if (metric) km else km / KM_PER_MILE).toString()

    private fun hours(duration: Duration?): String =
        if (duration == null) "" else String.format(Locale.US, "%.1f", duration.millis / 3600000.0)

    private fun limit(text: String, length: Int): String = if (text.length > length) text.substring(0, length) else text
}
