/*
 * Builds a device record from a scan's name, signal level and advertisement bytes, and accepts
 * only payloads of at least seven bytes that start with a fixed four-byte signature.
 * fromScanRecord returns null when that check fails. Otherwise the record holds a bond mode and a
 * connection-requested flag read from bytes 5 and 6. matches compares name, bond mode and that
 * flag, and ignores the signal level.
 */
package com.garmelix.terminalio;

public class DeviceRecord {

	private DeviceRecord(String adv_name, int rssi)
	{
		name = adv_name;
		level = rssi;
	}

	public boolean matches(DeviceRecord r)
	{
		boolean result = true;
		result = result && name.equals(r.name);
		result = result && type.equals(r.type);
		result = result && (connectionRequested == r.connectionRequested);
		return result;
	}

	@Override
	public String toString()
	{
		String result = name;
		result += " [";
		result += type.toString();
		if (connectionRequested)
			result += " connection requested";
		result += "]";
		return result;
	}

	private boolean parseAdvertisement(byte[] data)
	{
		if (data.length < 7)
			return false;
		if ((data[0] & 0xFF) != 0x8f)
			return false;
		if ((data[1] & 0xFF) != 0x0)
			return false;
		if ((data[2] & 0xFF) != 0x9)
			return false;
		if ((data[3] & 0xFF) != 0xb0)
			return false;
		// Byte 4 is never read, and only the exact value 0x1 in byte 6 counts as a request.
		connectionRequested = (data[6] == 0x1);
		type = BondMode.fromValue(data[5]);
		return true;
	}

	static final DeviceRecord fromScanRecord(String name, int rssi, byte[] data)
	{
		DeviceRecord result = new DeviceRecord(name, rssi);
		if (!result.parseAdvertisement(data))
			return null;
		return result;
	}

	private String name = "";
	private boolean connectionRequested;	
	private int level;
	private BondMode type = BondMode.BondableFunctional;

	enum BondMode {

	    BondingOnly(0),
	    Functional(1),
		BondableFunctional(16);

		private int _value;

		BondMode(int Value) {
			this._value = Value;
		}

		public int getValue() {
			return _value;
		}

		/**
		 * Any value other than 0 or 1, including 16, maps to BondableFunctional.
		 */
		public static BondMode fromValue(int value) {
			if (value == BondingOnly._value) return BondingOnly;
			else if (value == Functional._value) return Functional;
			else return BondableFunctional;
		}

		public boolean equals(BondMode mode) {
			return this._value == mode._value;
		}

	}

}
