/*
 * Decodes engine speed from buffer bytes 3 and 4, read as a little-endian value at 1/8 rpm per
 * bit. rpm stays -1 until performCalculations runs.
 */
package com.solnonia.vtlib.vbus.utils.protocol.j1939;

import com.github.pires.obd.commands.ObdCommand;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class J1939EngineRpm extends ObdCommand {
    private int rpm = -1;

    public J1939EngineRpm() {
        super("00F004 1");
    }

    @Override
    public String getCalculatedResult() {
        return String.valueOf(rpm);
    }

    @Override
    public String getFormattedResult() {
        return String.format(Locale.US, "%d%s", rpm, getUnit());
    }

    @Override
    public String getName() {
        return VbusData.Companion.getEngineRpmLabel();
    }

    @Override
    protected void performCalculations() {
        // Integer division truncates; bytes 3=0x40 and 4=0x1F give (31×256+64)/8 = 8000/8 = 1000
        // rpm.
        rpm = (buffer.get(4)*256 + buffer.get(3))/8;
    }

    public String getUnit() {
        return " RPM";
    }
}
