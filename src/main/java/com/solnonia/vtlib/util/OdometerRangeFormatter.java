/*
 * Turns a vehicle's odometer readings, held in kilometres, into a display string in the chosen
 * units. The offline start and end readings always form one range. When the vehicle also has start
 * and end readings, that second range plus the unit suffix is placed ahead of the first. Each
 * number is rounded to a whole unit and grouped according to the default locale.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.impl.OdometerUnits;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.math.MathKt;

final class OdometerRangeFormatter extends Lambda<String> implements Function1<OdometerCalculator.VehicleWithStartEndOdometer, String> {
    /**
     * Target units for display; unitSuffix is appended only to the start-end range, never to the
     * offline range.
     */
    final OdometerUnits units;
    final String unitSuffix;

    OdometerRangeFormatter(OdometerUnits units, String unitSuffix) {
        super(1);
        this.units = units;
        this.unitSuffix = unitSuffix;
    }

    @Override
    public final String invoke(OdometerCalculator.VehicleWithStartEndOdometer it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        StringBuilder stringBuilder = new StringBuilder();
        // Converted from kilometres to the target units and rounded to the nearest whole number,
        // so a converted 1234.6 becomes 1235.
        long offLineStart = MathKt.roundToLong(VehicleBusHelper.Companion.convertOdometer(it.getOfflineStartOdometer(), OdometerUnits.KILOMETERS, this.units));
        long offlineEnd = MathKt.roundToLong(VehicleBusHelper.Companion.convertOdometer(it.getOfflineEndOdometer(), OdometerUnits.KILOMETERS, this.units));
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.getDefault();
        Intrinsics.checkExpressionValueIsNotNull((Object) locale, "Locale.getDefault()");
        Object[] rangeArgs = new Object[]{offLineStart, offlineEnd};
        // With an English default locale, the %,d pattern groups thousands, so 1235 and 20480 give
        // "1,235 - 20,480"; other locales use their own separators.
        String formatted = String.format(locale, "%,d - %,d", Arrays.copyOf(rangeArgs, rangeArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(formatted, "java.lang.String.format(locale, format, *args)");
        stringBuilder.insert(0, formatted);
        if (it.hasStartEndOdometer()) {
            offLineStart = MathKt.roundToLong(VehicleBusHelper.Companion.convertOdometer(it.getStartOdometer(), OdometerUnits.KILOMETERS, this.units));
            offlineEnd = MathKt.roundToLong(VehicleBusHelper.Companion.convertOdometer(it.getEndOdometer(), OdometerUnits.KILOMETERS, this.units));
            StringCompanionObject rangeStringCompanion = StringCompanionObject.INSTANCE;
            Locale rangeLocale = Locale.getDefault();
            Intrinsics.checkExpressionValueIsNotNull(rangeLocale, "Locale.getDefault()");
            String rangeFormat = "%,d - %,d" + this.unitSuffix;
            Object[] args = new Object[]{offLineStart, offlineEnd};
            formatted = String.format(rangeLocale, rangeFormat, Arrays.copyOf(args, args.length));
            Intrinsics.checkExpressionValueIsNotNull(formatted, "java.lang.String.format(locale, format, *args)");
            // Inserting at index 0 puts this range before the offline one with nothing between
            // them, so the result reads: start-end range, suffix, then offline range.
            stringBuilder.insert(0, formatted);
        }

        formatted = stringBuilder.toString();
        Intrinsics.checkExpressionValueIsNotNull((Object) formatted, "stringBuilder.toString()");
        return formatted;
    }
}
