/*
 * Builds one recap entry per calendar day around the daily's signed date for the hours-of-service
 * recap. For each day it asks HosTimeUtil for a restart within the day, the time available at the
 * day's start, and the combined on-duty and driving time. It keeps a running total of hours worked
 * over the cycle window that ends at the signed date. Each entry also records whether a restart
 * has been seen on that day or any earlier one.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.util.HosTimeUtil;
import com.solnonia.vtlib.util.extensions.DateTimeUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

final class HoursListCallable implements Callable<ArrayList<HosRecapDialog.RecapDay>> {

    HoursListCallable(HosRecapDialog recapDialog) {
        this.recapDialog = recapDialog;
    }

    @Override
    public final ArrayList<HosRecapDialog.RecapDay> call() {
        DateTime instant = DateTime.now();
        ArrayList recapDays = new ArrayList();
        // cycleDays is one less than the cycle length for the user's country. For example, an
        // 8-day cycle gives 7, so cycleStart is the signed date minus 7 days.
        int cycleDays = HosRecapDialog.getDaily(this.recapDialog).getDriveLimits(this.recapDialog.getUserPrefs().getCountry()).getCycleDays().getDays() - 1;
        DateTime cycleStart = HosRecapDialog.getDaily(this.recapDialog).getSignedDate().minusDays(cycleDays);
        DateTime cycleEnd = HosRecapDialog.getDaily(this.recapDialog).getSignedDate();
        boolean restartFound = false;
        Duration hoursWorkedPrevDays = Duration.ZERO;
        // The range runs from two cycleDays before the signed date to cycleDays+1 after it. With
        // cycleDays 7, start is the signed date minus 14 and the end is the signed date plus 8, so
        // 22 days are produced.
        DateTime start = HosRecapDialog.getDaily(this.recapDialog).getSignedDate().minusDays(cycleDays * 2);
        Days days = Days.daysBetween(start, HosRecapDialog.getDaily(this.recapDialog).getSignedDate().plusDays(cycleDays + 1));
        int dayCount = days.getDays();

        for (int dayIndex = 0; dayIndex < dayCount; ++dayIndex) {
            DateTime beginTime = start.plusDays(dayIndex);
            DateTime endTime = beginTime.plusDays(1);
            HosTimeUtil hosTimeUtil = HosTimeUtil.INSTANCE;
            IHosAlgorithm hosAlg = this.recapDialog.getHosAlg();
            // The result may be null; the check below treats null as no restart.
            DateTime restartTime = hosTimeUtil.findFirstTimeInRange(hosAlg, beginTime, endTime);
            // A reset inside the cycle starts the day at the reset time and clears the hours counted so far
            if (restartTime != null && restartTime.compareTo(cycleStart) >= 0 && restartTime.toLocalDate().compareTo(LocalDate.now()) < 0) {
                // Only restarts on or after cycleStart and dated before today count. Once one is
                // seen, restartFound stays true for every later day.
                hoursWorkedPrevDays = Duration.ZERO;
                beginTime = restartTime;
                restartFound = true;
            }

            Duration availableDuration = HosTimeUtil.INSTANCE.getAvailableDuration(this.recapDialog.getHosAlg(), beginTime);
            HosTimeUtil timeUtil = HosTimeUtil.INSTANCE;
            IHosAlgorithm algorithm = this.recapDialog.getHosAlg();
            // Both bounds are clamped to now, so a day wholly in the future becomes the empty
            // range now..now, and today counts only up to now.
            Duration workedDuration = timeUtil.getTotalOnDutyAndDriveTime(algorithm, DateTimeUtils.minOf(beginTime, instant), DateTimeUtils.minOf(endTime, instant));
            // Only days whose start lies in [cycleStart, cycleEnd) add to the total. Every other
            // day still gets an entry carrying the total as it stands.
            if (beginTime.compareTo(cycleStart) >= 0 && beginTime.compareTo(cycleEnd) < 0) {
                hoursWorkedPrevDays = hoursWorkedPrevDays.plus(workedDuration);
            }

            HosRecapDialog dialog = this.recapDialog;
            LocalDate date = beginTime.toLocalDate();
            // RecapDay is an inner class, so it is created through the dialog instance.
            HosRecapDialog.RecapDay recapDay = dialog.new RecapDay(date, availableDuration, workedDuration, hoursWorkedPrevDays, restartFound, cycleDays);
            recapDay.setCycleReset(restartTime);
            // Inserting at dayIndex keeps the list order equal to the day order.
            recapDays.add(dayIndex, recapDay);
        }

        return recapDays;
    }


    final HosRecapDialog recapDialog;
}
