/*
 * Status frame that replies to a request, with type codes in Type and field codes in Key. Every
 * instance holds a status code under "S": the building constructor stores it, and the wrapping
 * constructor rejects frames that lack it.
 */
package com.pt.sdk;

public class BaseStatus extends ControlFrame {

	
	public enum Type {
		
		DIAGS_START("SDS"),
		DIAG_DUMP("SDD"),
		SIF("SIF"),
		SEV("SEV"),
		SGS("SGS"),
		DEVICE_ANS("SGD"),
		SET_SYS_VAR("SSV"), 
		GET_SYS_VAR("SGV"), 
		FT_END("SFE"),
		
		FT_START("SFS"),
		SET_SPN("SSS"),
		SPN_DATA_EVENT("SSD"),
		GET_DTC("SDG"),
		CLEAR_DTC("SDC");
		
	
		String mVal;
		Type(String val) {
			mVal  = val;
		}
		public String value() {
			return mVal;
		}
	}
	
	public enum Key {
		BLE_VI("B"),
		DATE("D"),
		EVENT("E"),
		FN("F"),
		GEOLOC("G"),
		ENG_HOURS("H"),
		FID("I"),
		SERIAL("L"), 
		
		MAIN_VI("M"),
		SEQ("N"),
		
		ODO("O"),
		PRODUCT("P"), 
		RPM("R"),
		STATUS("S"),
		TIME("T"),
		UNIQUE_ID("U"),
		
		VELO("V"),
		SV_TAG("X"), // system variable

		SV_VAL("Y"), // system variable
		SIZE("Z"),

		ENGINE_AGE("a"),
		DTC("e"),
		LIVE_EVENT("l"),
		SPN_EVENT_NUM("n"),

		OBD2("o"),
		VIN("v");
		
		String mVal;
		Key(String val) {
			mVal  = val;
		}
		public String value() {
			return mVal;
		}
	}
	
	protected BaseStatus(Type type, Integer code) {
		super(type.value());
		
		// The code is stored as decimal text, so 0 becomes "0"; a null code throws here.
		mKV.put(Key.STATUS.value(), code.toString());
	}

	public BaseStatus(ControlFrame cf) {
		super(cf);
		// super(cf) has already copied cf's map, so this check guarantees the STATUS entry that
		// getCode relies on.
		if (cf.getKV().get(Key.STATUS.value()) == null) 
			throw new IllegalArgumentException("Status code not found!");
		
				
	}
	
	public Boolean containsKey(Key key) {
		return key != null && mKV.containsKey(key.value());
	}
	
	public String getValue(Key key) {
		return mKV.get(key.value());
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException when the stored value is not a decimal integer.
	 */
	public Integer getCode() {		
		String status = getValue(Key.STATUS);
		byte[] d = status.getBytes();
		return Integer.valueOf(getValue(Key.STATUS));
	}
}
