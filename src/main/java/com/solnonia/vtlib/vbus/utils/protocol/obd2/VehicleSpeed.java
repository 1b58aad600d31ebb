/*
 * Sends the request string 54 1 and parses the reply the same way as the OBD2 engine rpm command.
 * It strips whitespace, bus-init text and dots, drops four leading characters, and checks for hex.
 * It then splits the rest into byte values. Speed comes from the first byte only. It is kept in
 * km/h and converted to mph on output when useImperialUnits is set.
 */
package com.solnonia.vtlib.vbus.utils.protocol.obd2;

import com.github.pires.obd.commands.SystemOfUnits;

import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import hos.rules.exemptions.DistanceUnits;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class VehicleSpeed extends ObdCommand implements SystemOfUnits {
    private double speed = 0;

    public VehicleSpeed() {
        super("54 1");
    }

    @Override
    protected void fillBuffer() {
        // Removing whitespace first lets the BUSINIT alternative catch a spaced bus-init message
        // as well.
        rawData = rawData.replaceAll("\\s", "");//removes all [ \t\n\x0B\f\r]
        rawData = rawData.replaceAll("(BUS INIT)|(BUSINIT)|(\\.)", "");
        // A cleaned reply under four characters throws StringIndexOutOfBoundsException before the
        // hex check is reached.
        rawData = rawData.substring(4);

        // An empty or non-hex remainder is rejected here, so performCalculations only sees
        // hex-derived values.
        if (!rawData.matches("([0-9A-F])+"))
            throw new NonNumericResponseException(rawData);

        // read string each two chars
        buffer.clear();
        int begin = 0;
        int end = 2;
        // Two hex digits per buffer entry; an odd final digit is dropped.
        while (end <= rawData.length()) {
            buffer.add(Integer.decode("0x" + rawData.substring(begin, end)));
            begin = end;
            end += 2;
        }
    }

    /**
     * Only byte 0 is used, scaled by 0.805; for example, 0x64 (100) gives 80.5 km/h.
     */
    @Override
    protected void performCalculations() {
        // km/h
        speed = buffer.get(0)*(0.805);
    }

    @Override
    public String getCalculatedResult() {
        return useImperialUnits ? String.valueOf(getImperialUnit()) : String.valueOf(speed);
    }

    @Override
    public String getFormattedResult() {
        return useImperialUnits ? String.format(Locale.US, "%.2f%s", getImperialUnit(), getUnit()) : String.format(Locale.US, "%.2f%s", speed, getUnit());
    }

    @Override
    public String getName() {
        return VbusData.Companion.getSpeedLabel();
    }

    /**
     * Converts the km/h value with the MILES factor and narrows it to float; both result methods
     * use this value when imperial units are on.
     */
    public float getImperialUnit() {
        return Double.valueOf(speed * DistanceUnits.MILES.getConversionFactor()).floatValue();
    }

    /**
     * @return a {@link java.lang.String} representation of the unit used.
     */
    public String getUnit() {
        return useImperialUnits ? " mph" : " km/h";
    }
}
