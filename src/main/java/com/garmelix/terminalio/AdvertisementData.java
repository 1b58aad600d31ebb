/*
 * Parses a Bluetooth LE advertisement payload into service UUIDs, a local name, a connectable flag
 * and manufacturer-specific bytes. parse creates an empty instance and lets parseRecords walk the
 * length-type-value records, handing each one to parseRecord. Any exception is logged rather than
 * thrown, so callers always get an object, possibly only partly filled.
 */
package com.garmelix.terminalio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

class AdvertisementData {

	public static final AdvertisementData parse(byte[] data)
	{
		AdvertisementData ad = new AdvertisementData();
		try
		{
			ad.parseRecords(data);
		}
		catch (Exception e)
		{
			TerminalLog.logException(e);
		}
		return ad;
	}

	private AdvertisementData()
	{
		uuids = new ArrayList<UUID>();
		name = "";
		data = new byte[0];
	}

	protected void parseRecord(int type, byte[] data)
	{
		switch (type)
		{
		// 16-bit service UUID, incomplete
		// 16-bit service UUID, complete
		case 2:
		case 3:
			addUuid16(data);
			break;
		// 128-bit service UUID, incomplete
		// 128-bit service UUID, complete
		case 6:
		case (byte) 0x07:
			addUuid128(data);
			break;
		// shortened local name
		case 8:
			parseName(data, true);
			break;
		// complete local name
		case 9:
			parseName(data, false);
			break;
        // Manufacturer specific data
        case 0xff:
            setData(data);
            break;
		}
	}

	protected void parseRecords(byte[] data)
	{
		int index = 0;
		while (index < data.length)
		{
			// Each record begins with a length byte that counts the type byte plus the payload,
			// and a zero length ends the walk.
			int len = data[index++];
			if (len == 0 || index >= data.length)
				break;
			if ((index + len) > data.length)
				break;
			int type = data[index++] & 0xFF;
            // Example: bytes 03 03 0F 18 give len 3, type 3 and the two-byte payload 0F 18, and
            // index then moves past the record.
            byte[] recordData = Arrays.copyOfRange(data, index, index + len - 1);
			parseRecord(type, recordData);
			index += len - 1;
		}
	}

	protected void addUuid16(byte[] data)
	{
		for (int off = 0; off + 2 <= data.length; off += 2)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("0000");
			for (int i=0; i<2; i++)
				sb.append(String.format("%02x", data[off + 1 - i] & 0xFF));
			sb.append("-0000-1000-8000-00805F9B34FB");
			UUID result = UUID.fromString(sb.toString());
			uuids.add(result);
		}
	}

	protected void parseName(byte[] p, boolean shouldOverride)
	{
		try
		{
			String pname = new String(p, "UTF-8");
			name = pname;
			// A shortened name sets connectable true and a complete name sets it false; the last
			// name record seen wins.
			connectable = shouldOverride;
		}
		catch (Exception e)
		{
			TerminalLog.logException(e);
		}
	}

	protected void addUuid128(byte[] data)
	{
		for (int off = 0; off + 16 <= data.length; off += 16)
		{
			StringBuilder sb = new StringBuilder();
			for (int i=0; i<16; i++)
			{
				// Bytes are reversed from little-endian order, and dashes after the 4th, 6th, 8th
				// and 10th bytes give the 8-4-4-4-12 form.
				sb.append(String.format("%02x", data[off + 15 - i] & 0xFF));
				if (i == 3 || i == 5 || i == 7 || i == 9)
					sb.append('-');
			}
			UUID result = UUID.fromString(sb.toString());
			uuids.add(result);
		}
	}

	public boolean containsUuid(UUID uuid)
	{
		for (UUID ouid : uuids)
		{
			if (ouid.equals(uuid))
				return true;
		}
		return false;
	}

	public final byte[] getData() {
		return data;
	}

	public final String getName() {
		return name;
	}

	protected void setData(byte[] data) {
		this.data = data;
	}

	protected ArrayList<UUID> uuids;
	protected String name;
	protected byte[] data;
	protected boolean connectable;

}
