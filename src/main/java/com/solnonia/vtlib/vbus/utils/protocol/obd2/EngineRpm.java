/*
 * Sends the request string BE 1. fillBuffer cleans the text reply and turns it into a list of byte
 * values. performCalculations then reads rpm from bytes 0 and 1, little-endian, at a quarter rpm
 * per bit.
 */
package com.solnonia.vtlib.vbus.utils.protocol.obd2;

import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class EngineRpm extends ObdCommand {
    private int rpm = -1;

    public EngineRpm() {
        super("BE 1");
    }


    @Override
    protected void fillBuffer() {
        // Whitespace goes first, so the next pattern matches BUSINIT even where the reply had a
        // space inside it.
        rawData = rawData.replaceAll("\\s", "");//removes all [ \t\n\x0B\f\r]
        rawData = rawData.replaceAll("(BUS INIT)|(BUSINIT)|(\\.)", "");
        // Drops the first four characters of the cleaned reply; a remainder shorter than four
        // characters throws StringIndexOutOfBoundsException here.
        rawData = rawData.substring(4);

        // Any non-uppercase-hex character, or an empty remainder, fails the + pattern and raises
        // NonNumericResponseException.
        if (!rawData.matches("([0-9A-F])+"))
            throw new NonNumericResponseException(rawData);

        // read string each two chars
        buffer.clear();
        int begin = 0;
        int end = 2;
        // Each pair of hex digits becomes one buffer int; an odd trailing digit is ignored because
        // end would pass the length.
        while (end <= rawData.length()) {
            buffer.add(Integer.decode("0x" + rawData.substring(begin, end)));
            begin = end;
            end += 2;
        }
    }

    @Override
    protected void performCalculations() {
        // For example, byte 0=0x40 and byte 1=0x1F give 8000/4 = 2000 rpm, with integer division
        // truncating any remainder.
        rpm = ((buffer.get(1) * 256) + buffer.get(0)) / 4;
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

    public String getUnit() {
        return " RPM";
    }
}
