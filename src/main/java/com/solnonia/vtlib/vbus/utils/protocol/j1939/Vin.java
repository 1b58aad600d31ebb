package com.solnonia.vtlib.vbus.utils.protocol.j1939;

import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.solnonia.vtlib.model.impl.VbusData;

public class Vin extends ObdCommand {
    private String vin = "";

    public Vin() {
        super("00FEEC 3");
    }

    @Override
    protected void performCalculations() {

        StringBuilder builder = new StringBuilder();
        for (int intC : buffer) {
            if (intC != 0x2A) // asterisk remover
                builder.append((char) intC);
        }

        vin = builder.toString();
        vin = vin.replaceAll("[\u0000-\u001f]", "");// remove non-printing chars
    }


    @Override
    protected void fillBuffer() {
        rawData = rawData.substring(3);//remove first 3 chars of response
        rawData = rawData.replaceAll("0[1-3]:", "");
        if (!rawData.matches("([0-9A-F])+"))
            throw new NonNumericResponseException(rawData);

        // read string each two chars
        buffer.clear();
        int begin = 0;
        int end = 2;
        while (end <= rawData.length()) {
            String r = rawData.substring(begin, end);
            String dec = "0x" + r;
            if (!dec.equals("0xFF"))
                buffer.add(Integer.decode(dec));
            begin = end;
            end += 2;
        }
    }

    @Override
    public String getCalculatedResult() {
        return this.vin;
    }

    @Override
    public String getFormattedResult() {
        return this.vin;
    }

    @Override
    public String getName() {
        return VbusData.Companion.getVinLabel();
    }
}
