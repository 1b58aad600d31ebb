/*
 * Decodes wheel-based speed from buffer bytes 1 and 2, read little-endian at 1/256 km/h per bit.
 * It reports km/h, or mph via getImperialUnit when useImperialUnits is set. Byte 0 is not used.
 */
package com.solnonia.vtlib.vbus.utils.protocol.j1939;

import com.github.pires.obd.commands.SystemOfUnits;

import com.github.pires.obd.commands.ObdCommand;
import hos.rules.exemptions.DistanceUnits;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class WheelSpeed extends ObdCommand implements SystemOfUnits {
    private double speed = 0;

    public WheelSpeed() {
        super("00FEF1 1");
    }

    @Override
    protected void performCalculations() {
        // 0.00390625 is 1/256; for example, byte 1=0x00 and byte 2=0x50 give 20480 × 0.00390625 =
        // 80.0 km/h.
        speed = ((buffer.get(2) * 256) + buffer.get(1)) * 0.00390625;
    }

    @Override
    public String getCalculatedResult() {
        return useImperialUnits ? String.valueOf(getImperialUnit()) : String.valueOf(speed);
    }

    @Override
    public String getFormattedResult() {
        // Two decimals are kept in both unit systems; getUnit picks the suffix from the same flag.
        return useImperialUnits ? String.format(Locale.US, "%.2f%s", getImperialUnit(), getUnit()) : String.format(Locale.US, "%.2f%s", speed, getUnit());
    }

    @Override
    public String getName() {
        return VbusData.Companion.getSpeedLabel();
    }

    public float getImperialUnit() {
        return Double.valueOf(speed * DistanceUnits.MILES.getConversionFactor()).floatValue();
    }

    /**
     * @return a {@link String} representation of the unit used.
     */
    public String getUnit() {
        return useImperialUnits ? " mph" : " km/h";
    }
}
