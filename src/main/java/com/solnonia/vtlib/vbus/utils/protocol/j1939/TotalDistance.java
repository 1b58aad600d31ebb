/*
 * Decodes total distance from buffer bytes 4 to 7, read little-endian at 0.125 km per bit. It
 * reports kilometres, or miles when the inherited useImperialUnits flag is set. Miles come from
 * getImperialUnit, which both result methods call.
 */
package com.solnonia.vtlib.vbus.utils.protocol.j1939;

import com.github.pires.obd.commands.SystemOfUnits;

import com.github.pires.obd.commands.ObdCommand;
import hos.rules.exemptions.DistanceUnits;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class TotalDistance extends ObdCommand implements SystemOfUnits {
    private double distance;

    public TotalDistance() {
        super("00FEE0 1");
        this.distance=0;
    }


    @Override
    protected void performCalculations() {
            // Bytes 0 to 3 are ignored; for example, bytes 4..7 = 0x40, 0x0D, 0x03, 0x00 give
            // 200000 × 0.125 = 25000 km.
            distance = ((buffer.get(7) * (256*256*256))
                    + (buffer.get(6) * (256*256))
                    + (buffer.get(5) * (256))
                    + (buffer.get(4))
            ) * 0.125;
    }

    @Override
    public String getCalculatedResult() {
        return useImperialUnits ? String.valueOf(getImperialUnit()) : String.valueOf(distance);

    }

    @Override
    public String getFormattedResult() {
        // %.0f rounds to whole units in both branches, so only the value and the suffix from
        // getUnit differ.
        return useImperialUnits ? String.format(Locale.US, "%.0f%s", getImperialUnit(), getUnit()) : String.format(Locale.US, "%.0f%s",distance, getUnit());
    }

    @Override
    public String getName() {
        return VbusData.Companion.getTotalDistanceLabel();
    }

    /**
     * Multiplies the stored kilometres by the MILES conversion factor and narrows the result to
     * float, so the imperial text carries float precision.
     */
    public float getImperialUnit() {
        return Double.valueOf(distance * DistanceUnits.MILES.getConversionFactor()).floatValue();
    }

    /**
     * @return a {@link String} representation of the unit used.
     */
    public String getUnit() {
        return useImperialUnits ? " miles" : " km";
    }
}
