/*
 * Decodes an engine hours reply. Buffer bytes 0 to 3 form a little-endian 32-bit count, scaled at
 * 0.05 hours per bit.
 */
package com.solnonia.vtlib.vbus.utils.protocol.j1939;

import com.github.pires.obd.commands.ObdCommand;
import com.solnonia.vtlib.model.impl.VbusData;

public class EngineHours extends ObdCommand {
    private double hours;

    public EngineHours() {
        super("00FEE5 1");
        hours = 0;
    }


    @Override
    protected void performCalculations() {
        // The byte sum is built in int arithmetic before the 0.05 scale; for example, bytes 0x10,
        // 0x27, 0, 0 give 10000 × 0.05 = 500.0 hours.
        hours = ((buffer.get(3) * (256 * 256 * 256))
                + (buffer.get(2) * (256 * 256))
                + (buffer.get(1) * (256))
                + (buffer.get(0))
        ) * 0.05;

    }

    @Override
    public String getCalculatedResult() {
        return String.valueOf(hours);

    }

    @Override
    public String getFormattedResult() {
        return String.valueOf(hours);
    }

    @Override
    public String getName() {
        return VbusData.Companion.getEngineHoursLabel();
    }
}
