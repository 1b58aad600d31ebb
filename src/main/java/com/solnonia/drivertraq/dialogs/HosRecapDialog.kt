package com.solnonia.drivertraq.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import com.solnonia.drivertraq.R
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Country
import com.solnonia.vtlib.util.TimeFormatter
import com.solnonia.vtlib.util.VehicleBusHelper
import com.solnonia.vtlib.util.extensions.DateTimeUtils

import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate

/**
 * A dialog for showing the Hos Recap.
 */
open class HosRecapDialog : BaseDialogFragment() {

    /**
     * Inflater kept from onCreateView because rows are inflated later in populateRecapRows, after
     * the result arrives.
     */
    private lateinit var inflater: LayoutInflater
    private lateinit var previousDaysRecapContainer: LinearLayout
    /**
     * Running total carried from row to row: each row adds its hours, a cycle reset sets it back
     * to zero, and updateLastDaysHours subtracts the day that leaves the window.
     */
    private var hoursWorkedLastCycleDaysOrReset = Duration.ZERO
    private lateinit var daily: IDriverDaily
    /**
     * Held so onDestroy can dispose it; null until subscribeRecapGeneration runs.
     */
    private var generateRecapSubscription: io.reactivex.disposables.Disposable? = null

    companion object {
        // Static accessors for HoursListCallable and HoursConsumer.
        @JvmStatic fun getDaily(d: HosRecapDialog) = d.daily
        @JvmStatic fun getPreviousDaysRecapContainer(d: HosRecapDialog) = d.previousDaysRecapContainer
        @JvmStatic fun populateRecapRowsFor(d: HosRecapDialog, container: LinearLayout, days: List<RecapDay>) = d.populateRecapRows(container, days)

        /**
         * Generates a new instance of the Hos Recap dialog.
         */
        fun newInstance(): HosRecapDialog {
            return HosRecapDialog()
        }
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.inflater = inflater
        return inflater.inflate(R.layout.dialog_hos_recap, container, false)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Safe call: there is nothing to dispose if the view was never created.
        generateRecapSubscription?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Current date - take current daily
        val hosAlg = hosAlg
        val time = DateTime()
        // Daily at the current instant; its drive limits give the cycle length for the column
        // header.
        daily = hosAlg.getDailyAt(time)

        previousDaysRecapContainer = this.requireView().findViewById(R.id.previousDaysRecapContainerLL)

        //Get max days count for cycle and display column header
        val cycleDays = daily.getDriveLimits(userPrefs.country).cycleDays.days
        val prevDaysText = String.format(appContext.getString(R.string.hos_recap_previous_total_hours_column), cycleDays)
        requireView().findViewById<TextView>(R.id.lastDaysColumn).text = String.format(prevDaysText, cycleDays)
        requireView().findViewById<MaterialButton>(R.id.recapCycleOkBtn).setOnClickListener(HosRecapDismissClickListener(this))

        subscribeRecapGeneration()
    }

    /**
     * Subscribes to generating the recap and showing the result.
     */
    private fun subscribeRecapGeneration() {
        // HoursListCallable builds the list and HoursConsumer receives it. The handle is stored so
        // onDestroy can dispose it.
        generateRecapSubscription?.dispose()
        generateRecapSubscription = io.reactivex.Observable.fromCallable(HoursListCallable(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(HoursConsumer<Any>(this))
    }

    /**
     * Helper method to fetch user's country and get on-duty limit
     * @param daily
     * @return standard hours
     */
    private fun standardHoursFor(daily: IDriverDaily): Long {
        // Any country other than USA falls back to the Canada limits.
        return if (userPrefs.country == Country.USA)
            daily.getDriveLimits(Country.USA).getOnDutyLimitFor(daily).standardHours
        else
            daily.getDriveLimits(Country.Canada).getOnDutyLimitFor(daily).standardHours
    }

    /**
     * Fills the recap container with one row per recap day and shows the cycle resets.
     * @param recapContainer The container to add the hos row
     * @param result List with data that will be used as the source to build the view
     */
    private fun populateRecapRows(recapContainer: LinearLayout, result: List<RecapDay>) {

        // Clears rows from an earlier pass so they are not duplicated.
        recapContainer.removeAllViews()
        hoursWorkedLastCycleDaysOrReset = Duration.ZERO

        //Iterating the List with hours recap data. For each row we are inflating a new row from hos_recap_row_item
        for ((isOdd, recap) in result.withIndex()) {
            // Not attached here; only rows past the lead-in days are added below.
            val dayRecapView = inflater.inflate(R.layout.hos_recap_row_item, recapContainer, false) as RelativeLayout

            // Rows with index below previousDaysCount are lead-in days. They are never added but
            // still add their hours to the running total, e.g. with previousDaysCount 7, indexes
            // 0..6 stay hidden.
            if (isOdd >= result[isOdd].previousDaysCount) {
                //This is not previous days
                recapContainer.addView(dayRecapView)
            }

            //If view is odd - setup row background for hos row
            if (isOdd % 2 == 1) {
                dayRecapView.setBackgroundColor(VehicleBusHelper.resolveThemeAttributeData(requireActivity(), R.attr.colorLight))
                //!! No sense to change color for future days, we are making them grey all at once in next step
                if (recap.date <= LocalDate.now()) {
                    val blackColorId = ContextCompat.getColor(appContext, R.color.Black)
                    dayRecapView.findViewById<TextView>(R.id.tvRecapDay).setTextColor(blackColorId)
                    dayRecapView.findViewById<TextView>(R.id.tvRecapLastDays).setTextColor(blackColorId)
                    dayRecapView.findViewById<TextView>(R.id.tvRecapHoursWorked).setTextColor(blackColorId)
                    dayRecapView.findViewById<TextView>(R.id.tvRecapAvailableTime).setTextColor(blackColorId)
                    dayRecapView.findViewById<TextView>(R.id.tvRecapGainTime).setTextColor(blackColorId)
                }
            }

            //This is current date row
            if (recap.date.isEqual(LocalDate.now())) {
                showPreviousDaysTotal(dayRecapView, recap)
            }

            //This is cycle reset date
            if (recap.cycleReset != null) {
                showCycleReset(dayRecapView, recap)
                //Reset last cycle total
                hoursWorkedLastCycleDaysOrReset = Duration.ZERO
            }

            val hoursAvailable = recap.totalHoursAvailableTomorrow
            val hoursWorked = recap.totalHoursWorked
            // Must come before updateLastDaysHours, which subtracts the day dropping out of the
            // window.
            hoursWorkedLastCycleDaysOrReset = hoursWorkedLastCycleDaysOrReset.plus(hoursWorked)

            dayRecapView.findViewById<TextView>(R.id.tvRecapDay).text = recap.date.toString("EE dd")
            dayRecapView.findViewById<TextView>(R.id.tvRecapHoursWorked).text = TimeFormatter.instance.formatDurationHms(hoursWorked)
            //Last days hours
            updateLastDaysHours(dayRecapView, isOdd, result)

            dayRecapView.findViewById<TextView>(R.id.tvRecapAvailableTime).text = TimeFormatter.instance.formatDurationHms(hoursAvailable)
            //Gain time
            updateGainTime(dayRecapView, isOdd, result)

            // Lead-in rows show only day and hours worked.
            if (isOdd < recap.previousDaysCount) {
                //Previous days
                dayRecapView.findViewById<TextView>(R.id.tvRecapGainTime).visibility = View.INVISIBLE
                dayRecapView.findViewById<TextView>(R.id.tvRecapAvailableTime).visibility = View.INVISIBLE
                dayRecapView.findViewById<TextView>(R.id.tvRecapLastDays).visibility = View.INVISIBLE
            }

            // Overrides the striped background set above.
            if (recap.date > LocalDate.now()) {
                //This is future day - make it grey
                dayRecapView.setBackgroundResource(R.color.grey400)
            }
        }
    }

    /**
     * Show last days hours worked.
     * @param dayRecapView HOS recap row view
     * @param pos Recap position in the list
     * @param result Full list of recap days
     */
    private fun updateLastDaysHours(dayRecapView: View, pos: Int, result: List<RecapDay>) {
        // Lead-in rows neither show nor trim the total.
        if (pos < result[pos].previousDaysCount) {
            return
        }

        // First index of the window ending at pos.
        val resetDate = pos - result[pos].previousDaysCount

        // A reset inside the window already restarted the total, so nothing is subtracted.
        // getOrNull gives zero when the window starts at index 0. Example: previousDaysCount 7,
        // pos 8 subtracts result[0], leaving days 1..8.
        val excludedHours =
                if ((resetDate..pos).all { result[it].cycleReset == null })
                    result.getOrNull(resetDate - 1)?.totalHoursWorked ?: Duration.ZERO
                else Duration.ZERO
        //Remove the hours of the day before the counted days from total
        hoursWorkedLastCycleDaysOrReset = hoursWorkedLastCycleDaysOrReset.minus(excludedHours)
        // Clamped so the subtraction never shows a negative total.
        hoursWorkedLastCycleDaysOrReset = DateTimeUtils.maxOf(hoursWorkedLastCycleDaysOrReset, Duration.ZERO)
        dayRecapView.findViewById<TextView>(R.id.tvRecapLastDays).text = TimeFormatter.instance.formatDurationHms(hoursWorkedLastCycleDaysOrReset)
    }

    /**
     * Shows total hours Work
     * @param dayRecapView HOS recap row view
     * @param recap RecapDay wrapper class
     */
    private fun showPreviousDaysTotal(dayRecapView: View, recap: RecapDay) {
        dayRecapView.findViewById<View>(R.id.currentDayBarView).visibility = View.VISIBLE

        //Show total hours in current fragment
        dayRecapView.findViewById<FlexboxLayout>(R.id.llTotalHoursWorkPreviousDays).visibility = View.VISIBLE
        dayRecapView.findViewById<TextView>(R.id.tvTotalHoursWorkPreviousDays).text =
                TimeFormatter.instance.formatDurationHms(recap.hoursWorkedPrevDays)

        if (recap.sinceCycleReset) {
            dayRecapView.findViewById<TextView>(R.id.tvTotalHoursWorkPreviousDaysLabel).text =
                    getString(R.string.hos_recap_total_hours_since_cycle_reset_label)
        } else {
            val previousDaysLabel = resources.getString(R.string.hos_recap_previous_total_hours_label)
            dayRecapView.findViewById<TextView>(R.id.tvTotalHoursWorkPreviousDaysLabel).text =
                    String.format(previousDaysLabel, recap.previousDaysCount)
        }
    }

    /**
     * Shows the cycle reset note in the given row.
     */
    private fun showCycleReset(dayRecapView: View, recap: RecapDay) {
        dayRecapView.findViewById<LinearLayout>(R.id.llRecapCycleReset).visibility = View.VISIBLE
        dayRecapView.findViewById<LinearLayout>(R.id.llRecapCycleReset).setBackgroundColor(
                VehicleBusHelper.resolveThemeAttributeData(requireActivity(), R.attr.colorPrimaryDark))

        val cycleResetDateTxt = recap.date.toString("EEEE")
        val noteTemp = appContext.getString(R.string.hos_recap_cycle_reset)
        // Limits come from the reset day's daily, not the current one.
        val standardHours = standardHoursFor(hosAlg.getDaily(recap.date))
        val standardHoursTxt = String.format(noteTemp, standardHours)

        dayRecapView.findViewById<TextView>(R.id.tvRecapCycleReset).text =
                String.format(appContext.getString(R.string.hos_recap_cycle_reset_on), standardHoursTxt, cycleResetDateTxt)
    }

    /**
     * Updates the gain time of the row.
     * @param dayRecapView HOS recap row view
     * @param pos Recap position in the list
     * @param result Full list of recap days
     */
    private fun updateGainTime(dayRecapView: View, pos: Int, result: List<RecapDay>) {
        if (pos < result[pos].previousDaysCount) {
            return
        }

        // Index is never negative because of the early return above.
        val previousResetDate = pos - result[pos].previousDaysCount
        val hoursGained =
                if ((previousResetDate..pos).all { result[it].cycleReset == null })
                    // Gain is the hours of the oldest day in the window, which the next row's
                    // window drops. Example: pos 7 with previousDaysCount 7 gains result[0].
                    result[previousResetDate].totalHoursWorked
                else Duration.ZERO

        dayRecapView.findViewById<TextView>(R.id.tvRecapGainTime).text = TimeFormatter.instance.formatDurationHms(hoursGained)
    }

    /**
     * Recap day wrapper class.
     * @property totalHoursWorked Hours worked value of that day.
     * @property totalHoursAvailableTomorrow Hours available for tomorrow.
     * @property hoursWorkedPrevDays Total hours work for previous days.
     * @property sinceCycleReset Whether the previous days total is counted since a cycle reset.
     * @property cycleReset Joda DateTime value. If on that day there was an cycle reset, than this parameter is set.
     * @property date LocalDate day
     * @property previousDaysCount Number of days included to total calculations.
     */
    inner class RecapDay(val date: LocalDate, val totalHoursAvailableTomorrow: Duration, val totalHoursWorked: Duration, val hoursWorkedPrevDays: Duration, val sinceCycleReset: Boolean, val previousDaysCount: Int) {
        /**
         * Set after construction; null means no reset that day.
         */
        var cycleReset: DateTime? = null
    }
}
