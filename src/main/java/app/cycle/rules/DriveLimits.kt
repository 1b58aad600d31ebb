/*
 * Holds one hours-of-service rule set as fixed durations and answers limit queries, some adjusted
 * for a driver's day by exception flags. DriveLimitsBuilder collects whole-hour values, build()
 * passes the builder to the private constructor, and the init block copies its values, turning
 * unset nullable limits into zero. Each per-day method builds a HosExceptionChecks from the day
 * and the cycle's country, then returns the stored value, that value shifted by 2 hours, or a
 * fixed hour count. The companion caches the prebuilt rule sets from HosRuleSets and CycleRules by
 * name and serves lookups by cycle, cargo or state.
 */
package app.cycle.rules

import hos.rules.exemptions.HosExceptionChecks
import com.solnonia.hos.model.IDriveLimits
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Cargo
import com.solnonia.hos.model.impl.Cycle
import com.solnonia.hos.model.impl.State
import org.joda.time.Days
import org.joda.time.Duration

class DriveLimits private constructor(builder: DriveLimits.DriveLimitsBuilder) : IDriveLimits {
    /**
     * Defaults to Cycle.US70hr8days and Cargo.PROPERTY when the builder never set them; the
     * cycle's country feeds every HosExceptionChecks built below.
     */
    val cycle: Cycle = builder.cycle ?: Cycle.US70hr8days
    val cargo: Cargo = builder.cargo ?: Cargo.PROPERTY
    /**
     * Always 30 minutes, because the builder's breakDuration is a fixed val with no setter.
     */
    private val breakDuration: Duration = builder.breakDuration
    private val cycleDays: Days?
    private val cycleDutyLimit: Duration
    private val cycleResetLimit: Duration
    private val shiftDriveLimit: Duration
    private val shiftElapsedLimit: Duration
    private val shiftResetLimit: Duration
    private val maxOnDuty: Duration
    private val extraDuration: Duration
    private val minOnDuty: Duration
    private val shortBreak: Duration
    private val dailyDriveLimit: Duration
    private val dailyOffDutyLimit: Duration
    private val dailyDutyLimit: Duration
    private val shiftDutyLimit: Duration
    /**
     * Stays null unless setSecondaryCycleDutyLimit was called; unlike the other optional limits,
     * it is not replaced with zero.
     */
    private val secondaryCycleDutyLimit: Duration?

    override fun getCycleDays(): Days? = this.cycleDays

    /**
     * Returns maxOnDuty, which is 8 hours unless setMaxOnDuty changed it.
     */
    override fun getDrivingLimit(): Duration =
        this.maxOnDuty

    override fun getOnDutyLimit(): Duration =
        this.breakDuration

    override fun getBreakLimit(): Duration =
        this.shiftResetLimit

    /**
     * Returns minOnDuty, which is zero unless setMinOnDuty was called.
     */
    override fun getDriveLimitBeforeBreak(): Duration =
        this.minOnDuty

    override fun getCycleDutyLimit(): Duration =
        this.cycleDutyLimit

    override fun getOnDutyLimitBeforeDayOff(): Duration? =
        this.secondaryCycleDutyLimit

    /**
     * Returns shortBreak, which is zero when setShortBreak was never called.
     */
    override fun getShiftLimit(): Duration =
        this.shortBreak

    /**
     * Returns extraDuration, which is 2 hours unless setExtraDuration changed it.
     */
    override fun getRestBreakLimit(): Duration =
        this.extraDuration

    /**
     * Reading the builder's lateinit fields throws UninitializedPropertyAccessException if any of
     * setCycleDays, setCycleDutyLimit, setCycleResetLimit, setShiftDriveLimit,
     * setShiftElapsedLimit or setShiftResetLimit was skipped, so build() needs all six.
     */
    init {
        this.cycleDays = builder.cycleDays
        this.cycleDutyLimit = builder.cycleDutyLimit
        this.cycleResetLimit = builder.cycleResetLimit
        this.shiftDriveLimit = builder.shiftDriveLimit
        this.shiftElapsedLimit = builder.shiftElapsedLimit
        this.shiftResetLimit = builder.shiftResetLimit
        this.maxOnDuty = builder.maxOnDuty
        this.extraDuration = builder.extraDuration
        this.minOnDuty = builder.minOnDuty
        // Unset optional limits become zero, so the per-day methods never see null; an exception
        // on such a limit then yields just the 2-hour shift, for example 0 plus 2 hours.
        this.shortBreak = builder.shortBreak ?: Duration.ZERO
        this.dailyDriveLimit = builder.dailyDriveLimit ?: Duration.ZERO
        this.dailyOffDutyLimit = builder.dailyOffDutyLimit ?: Duration.ZERO
        this.dailyDutyLimit = builder.dailyDutyLimit ?: Duration.ZERO
        this.shiftDutyLimit = builder.shiftDutyLimit ?: Duration.ZERO
        this.secondaryCycleDutyLimit = builder.secondaryCycleDutyLimit
    }

    /**
     * Any one of the three Canadian flags adds 2 hours; for example, a 14-hour limit becomes 16.
     */
    override fun getDailyDutyLimit(daily: IDriverDaily): Duration {
        val checks = HosExceptionChecks(daily, this.cycle.country)
        return if (!checks.hasCanadaOverride() && !checks.hasCanSpecialPermit() && !checks.isCanadaAdverseConditions()) this.dailyDutyLimit else this.dailyDutyLimit.plus(Duration.standardHours(2))
    }

    /**
     * An oil-field cycle exception or a 24-hour restart replaces the configured reset with a flat
     * 24 hours.
     */
    override fun getOnDutyLimitFor(daily: IDriverDaily): Duration {
        val checks = HosExceptionChecks(daily, this.cycle.country)
        return if (!checks.isOilFieldCycleException() && !checks.hasTwentyFourHourRestart()) this.cycleResetLimit else Duration.standardHours(24)
    }

    /**
     * Here a special permit or adverse conditions lower the requirement by 2 hours, for example
     * from 10 to 8; the Canada override flag is not consulted.
     */
    override fun getOffDutyRequirement(daily: IDriverDaily): Duration {
        val checks = HosExceptionChecks(daily, this.cycle.country)
        return if (!checks.hasCanSpecialPermit() && !checks.isCanadaAdverseConditions()) this.dailyOffDutyLimit else this.dailyOffDutyLimit.minus(Duration.standardHours(2))
    }

    /**
     * The 16-hour group is checked first: a day with both the property 16-hour exception and a
     * short-haul flag gets 16 hours, not 12, and the configured limit is used only when none of
     * the flags is set.
     */
    override fun getShiftElapsedLimit(daily: IDriverDaily): Duration {
        val checks = HosExceptionChecks(daily, this.cycle.country)
        return if (!checks.isProperty16HourException() && !checks.isMichiganSeasonalConstruction() && !checks.hasHiRailException()) if (!checks.isShortHaulNoLogOnly() && !checks.isShortHaul12HourNoBreak()) this.shiftElapsedLimit else Duration.standardHours(12) else Duration.standardHours(16)
    }

    override fun getDailyDrivingLimit(daily: IDriverDaily): Duration {
        val checks = HosExceptionChecks(daily, this.cycle.country)
        return if (!checks.hasCanadaOverride() && !checks.hasCanSpecialPermit() && !checks.isCanadaAdverseConditions()) this.dailyDriveLimit else this.dailyDriveLimit.plus(Duration.standardHours(2))
    }

    /**
     * Adds 2 hours under a special permit or adverse conditions, without the Canada override check
     * that getDailyDutyLimit makes.
     */
    override fun getShiftDutyLimit(daily: IDriverDaily): Duration {
        val checks = HosExceptionChecks(daily, this.cycle.country)
        return if (!checks.hasCanSpecialPermit() && !checks.isCanadaAdverseConditions()) this.shiftDutyLimit else this.shiftDutyLimit.plus(Duration.standardHours(2))
    }

    /**
     * Same rule as getShiftDutyLimit, applied to shiftDriveLimit.
     */
    override fun getShiftDrivingLimit(daily: IDriverDaily): Duration {
        val checks = HosExceptionChecks(daily, this.cycle.country)
        return if (!checks.hasCanSpecialPermit() && !checks.isCanadaAdverseConditions()) this.shiftDriveLimit else this.shiftDriveLimit.plus(Duration.standardHours(2))
    }

    /**
     * The first match wins: the general adverse-driving flag adds 2 hours to the stored limit,
     * then Michigan seasonal construction gives 12 hours, then a California tank driver gets 10;
     * the Canadian flags used by getShiftDrivingLimit play no part.
     */
    override fun getShiftDriveLimit(daily: IDriverDaily): Duration {
        val checks = HosExceptionChecks(daily, this.cycle.country)
        return if (checks.isAdverseDrivingConditions()) this.shiftDriveLimit.plus(Duration.standardHours(2)) else if (checks.isMichiganSeasonalConstruction()) Duration.standardHours(12) else if (checks.isCaliforniaTankDriver()) Duration.standardHours(10) else this.shiftDriveLimit
    }

    /**
     * Setters take whole hours and return the builder for chaining; most properties have private
     * setters, while the lateinit ones can also be assigned directly.
     */
    class DriveLimitsBuilder {
        var cycle: Cycle? = null
            private set
        var cargo: Cargo? = null
            private set
        val breakDuration: Duration = Duration.standardMinutes(30)
        lateinit var cycleDays: Days
        lateinit var cycleDutyLimit: Duration
        lateinit var cycleResetLimit: Duration
        lateinit var shiftDriveLimit: Duration
        lateinit var shiftElapsedLimit: Duration
        lateinit var shiftResetLimit: Duration
        var maxOnDuty: Duration = Duration.standardHours(8)
            private set
        var extraDuration: Duration = Duration.standardHours(2)
            private set
        var minOnDuty: Duration = Duration.ZERO
            private set
        var shortBreak: Duration? = null
            private set
        var dailyDriveLimit: Duration? = null
            private set
        var dailyOffDutyLimit: Duration? = null
            private set
        var dailyDutyLimit: Duration? = null
            private set
        var shiftDutyLimit: Duration? = null
            private set
        var secondaryCycleDutyLimit: Duration? = null
            private set

        fun setCycle(cycle: Cycle): DriveLimitsBuilder {
            this.cycle = cycle
            return this
        }

        fun setCargo(cargo: Cargo): DriveLimitsBuilder {
            this.cargo = cargo
            return this
        }

        /**
         * Hours are widened to Long before conversion, so 11 gives an 11-hour Duration; every hour
         * setter below converts the same way.
         */
        fun setDailyDriveLimit(hours: Int): DriveLimitsBuilder {
            this.dailyDriveLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setDailyDutyLimit(hours: Int): DriveLimitsBuilder {
            this.dailyDutyLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setDailyOffDutyLimit(hours: Int): DriveLimitsBuilder {
            this.dailyOffDutyLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setShiftDutyLimit(hours: Int): DriveLimitsBuilder {
            this.shiftDutyLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setSecondaryCycleDutyLimit(hours: Int): DriveLimitsBuilder {
            this.secondaryCycleDutyLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setCycleDays(days: Int): DriveLimitsBuilder {
            this.cycleDays = Days.days(days)
            return this
        }

        fun setCycleDutyLimit(hours: Int): DriveLimitsBuilder {
            this.cycleDutyLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setCycleResetLimit(hours: Int): DriveLimitsBuilder {
            this.cycleResetLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setShiftDriveLimit(hours: Int): DriveLimitsBuilder {
            this.shiftDriveLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setShiftElapsedLimit(hours: Int): DriveLimitsBuilder {
            this.shiftElapsedLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setShiftResetLimit(hours: Int): DriveLimitsBuilder {
            this.shiftResetLimit = Duration.standardHours(hours.toLong())
            return this
        }

        fun setExtraDuration(hours: Int): DriveLimitsBuilder {
            this.extraDuration = Duration.standardHours(hours.toLong())
            return this
        }

        fun setMaxOnDuty(hours: Int): DriveLimitsBuilder {
            this.maxOnDuty = Duration.standardHours(hours.toLong())
            return this
        }

        fun setMinOnDuty(hours: Int): DriveLimitsBuilder {
            this.minOnDuty = Duration.standardHours(hours.toLong())
            return this
        }

        fun setShortBreak(hours: Int): DriveLimitsBuilder {
            this.shortBreak = Duration.standardHours(hours.toLong())
            return this
        }

        /**
         * Each call returns a new instance whose fields are copied from the builder, so later
         * setter calls do not change instances already built.
         */
        fun build(): DriveLimits {
            return DriveLimits(this)
        }
    }

    /**
     * The cache is filled once, when the companion is first used, and is only read afterward.
     */
    companion object factory {

        private val cache = hashMapOf<String, IDriveLimits>()

        // Federal rule sets are keyed by cycle and cargo, all others by cycle alone
        init {
            HosRuleSets.INSTANCE.federalRules.forEach { cache[it.cycle.name + it.cargo.name] = it }
            // A later put with the same key replaces the earlier one, so in this order Alberta
            // entries win over Canadian or state entries with the same cycle name.
            HosRuleSets.INSTANCE.stateRules.forEach { cache[it.cycle.name] = it }
            CycleRules.INSTANCE.canadianCycles.forEach { cache[it.cycle.name] = it }
            CycleRules.INSTANCE.albertaCycles.forEach { cache[it.cycle.name] = it }
        }

        /**
         * The cycle-only key is tried first, so a state or Canadian entry is found whatever the
         * cargo; otherwise the combined key is used, for example US70hr8days with PROPERTY looks
         * up "US70hr8daysPROPERTY". If neither key is present, a RuntimeException is thrown.
         */
        fun getLimits(cycle: Cycle, cargo: Cargo): IDriveLimits {

            if (cache.containsKey(cycle.name))
                return cache[cycle.name]!!
            else if (cache.containsKey(cycle.name + cargo.name))
                return cache[cycle.name + cargo.name]!!

            throw RuntimeException("Illegal value")
        }

        /**
         * Whitespace is removed and case is folded, so a state name with spaces can still match a
         * cycle name. A rule matches when its lowercased cycle name contains that text and ends
         * with the day count followed by "days", for example the suffix "7days" for 7. The first
         * match in stateRules order is returned, or null if there is none.
         */
        fun findCycle(state: State, days: Int): Cycle? {
            var stateName = state.stateName.replace("\\s+".toRegex(), "")
            stateName = stateName.toLowerCase()

            for (rules in HosRuleSets.INSTANCE.stateRules) {
                val cycle = rules.cycle
                val lower = cycle.name.toLowerCase()
                if (lower.contains(stateName) && lower.endsWith(days.toString() + "days"))
                    return cycle
            }

            return null
        }
    }
}
