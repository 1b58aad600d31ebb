/*
 * Works out when a driver's drive time will next be restored, and how much, for a given instant
 * using an IHosAlgorithm's spans. calculate derives a next-shift time and a cycle end time, picks
 * one reset kind, and returns it in a GainTime together with both candidates. ResetState maps each
 * outcome to a string resource read in a chosen locale.
 */
package app.history.summary

import android.content.Context
import android.content.res.Configuration
import app.StringRes
import com.solnonia.vtlib.model.IHosAlgorithm
import com.solnonia.vtlib.util.extensions.DateTimeUtils
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.Duration

object GainTimeCalculator {

    fun calculate(hosAlg: IHosAlgorithm, instant: DateTime): GainTime {
        val currentDaily = hosAlg.getDailyAt(instant)

        // The next shift time is the instant moved forward by the left value of the next span. If
        // that value is zero, the time equals the instant and SHIFT_RESET is not chosen below.
        val nextShiftTime = instant.plus(hosAlg.getNextSpan(instant).left)

        val nextShiftPersonalUseSpan = hosAlg.getPersonalUseSpan(nextShiftTime, currentDaily)
        val nextShiftSleeperSpan = hosAlg.getSleeperSpan(nextShiftTime, currentDaily)
        // Drive time after a shift reset is DateTimeUtils.minOf of the personal-use span's left
        // and the sleeper span's limit. Both spans are evaluated at the next shift time against
        // the current daily record.
        val shiftResetMinDriveTime =
            DateTimeUtils.minOf(nextShiftPersonalUseSpan.left, nextShiftSleeperSpan.limit)

        val nextDay = hosAlg.getDailyAt(nextShiftTime)
        // The first shift time is DateTimeUtils.maxOf of the next day's signedTime and the
        // instant. The personal-use span there is still measured against currentDaily, while the
        // sleeper limit is reused from the next shift.
        val firstShiftTime = DateTimeUtils.maxOf(nextDay.signedTime, instant)
        val firstShiftPersonalUseSpan = hosAlg.getPersonalUseSpan(firstShiftTime, currentDaily)
        val oneShiftMinDriveTime =
            DateTimeUtils.minOf(firstShiftPersonalUseSpan.left, nextShiftSleeperSpan.limit)

        val currentSpan = hosAlg.getCurrentSpan(instant)
        val onDutyOffDutyCycleEndTime = instant.plus(currentSpan.left)

        val resetState: ResetState
        val resetTime: DateTime
        val resetHowMuch: Duration

        // The earliest reset still ahead of the given instant wins
        if (nextShiftTime.isAfter(instant)) {
            // The shift is tested first, so when both the shift and the cycle end lie ahead,
            // SHIFT_RESET is chosen whichever comes sooner.
            resetState = ResetState.SHIFT_RESET
            resetTime = nextShiftTime
            resetHowMuch = shiftResetMinDriveTime
        } else if (onDutyOffDutyCycleEndTime.isAfter(instant)) {
            resetState = ResetState.CYCLE_RESET
            resetTime = onDutyOffDutyCycleEndTime
            resetHowMuch = nextShiftSleeperSpan.limit
        } else {
            resetState = ResetState.RESET_COMPLETE
            // No reset lies ahead, so the result carries the epoch instant and a zero duration.
            resetTime = DateTime(0L)
            resetHowMuch = Duration.ZERO
        }

        return GainTime(
            `when` = resetTime,
            which = resetState,
            howMuch = resetHowMuch,
            whenWillShiftResetOccur = nextShiftTime,
            shiftResetAvailableDriveHours = shiftResetMinDriveTime,
            gainTimeHowMuchNextDay = oneShiftMinDriveTime,
            whenWillCycleResetOccur = onDutyOffDutyCycleEndTime,
            cycleResetAvailableDriveHours = nextShiftSleeperSpan.limit
        )
    }

    enum class ResetState(private val labelResId: Int) {
        RESET_COMPLETE(StringRes.gain_time_reset_complete),
        SHIFT_RESET(StringRes.gain_time_shift_reset),
        CYCLE_RESET(StringRes.gain_time_cycle_reset);

        private fun getLabelWithLocale(context: Context, locale: Locale): String {
            val res = context.resources
            // Copies the configuration so that setting the locale changes only the derived
            // context, not the caller's resources.
            val conf = Configuration(res.configuration)
            conf.setLocale(locale)
            val localizedContext = context.createConfigurationContext(conf)

            return localizedContext.getText(labelResId).toString()
        }

        /**
         * Uses the JVM's default locale when no locale is passed.
         */
        fun getLabel(context: Context, locale: Locale = Locale.getDefault()) = getLabelWithLocale(context, locale)
    }

    /**
     * when, which and howMuch describe the chosen reset, and the other four fields carry both
     * candidates whichever was chosen. when needs backticks because it is a Kotlin keyword.
     */
    data class GainTime(
        val `when`: DateTime,
        val which: ResetState,
        val howMuch: Duration,
        val whenWillShiftResetOccur: DateTime,
        val shiftResetAvailableDriveHours: Duration,
        val gainTimeHowMuchNextDay: Duration,
        val whenWillCycleResetOccur: DateTime,
        val cycleResetAvailableDriveHours: Duration
    )
}
