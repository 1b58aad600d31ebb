/*
 * Request frame whose type is one of the three-letter codes in Type and whose fields use the
 * single-character codes in Key. The accessors turn a Key into its code before reading the map
 * inherited from ControlFrame.
 */
package com.pt.sdk;

public class BaseRequest extends ControlFrame {

	public enum Type {	
		DIAGS_START("RDS"),
		DIAGS_DUMP("RDD"),
		GET_DEV_INFO("RIF"),
		EVENT("REV"),
		GET_DEVICE("RGD"),
		SET_SYS_VAR("RSV"),
		GET_SYS_VAR("RGV"),
		FT_END("RFE"), 
		SET_SPN("RSS"),
		SPN_DATA_EVENT("RSD"),
		FT_START("RFS"),
		GET_DTC("RDG"),
		CLEAR_DTC("RDC");
		
		String mVal;
		Type(String val) {
			mVal  = val;
		}
		public String value() {
			return mVal;
		}
	}
	
	public enum Key {
		
		FILECMD("C"),
		DATE("D"),
		EVENT("E"),
		FN("F"),
		GEOLOC("G"),
		ENG_HOURS("H"),
		FID("I"),
		SEQ("N"),
		ODO("O"),
		RPM("R"),
		TIME("T"),
		VELO("V"),
		SV_TAG("X"), // system variable
		SV_VAL("Y"), // system variable
		SIZE("Z"),
		ENGINE_AGE("a"),
		SPN_EVENT_DATA("d"),
		LIVE_EVENT("l"),
		SPN_EVENT_NUM("n"),

		OBD2("o"),
		PAYLOAD("p"),
		SPN_EVENT_DEF("s"),
		
		/**
		 * Key codes are case-sensitive, so "d" and "D" name different fields.
		 */
		fus("u");
		

		String mVal;
		Key(String val) {
			mVal  = val;
		}
		public String value() {
			return mVal;
		}
	}
	
	protected BaseRequest(Type type) {
			super(type.value());
	}
	
	public BaseRequest(ControlFrame cf) {
		super(cf);
	}
	
	/**
	 * A null key gives false, but getValue with a null key throws because it calls key.value().
	 */
	public Boolean containsKey(Key key) {
		return key != null && mKV.containsKey(key.value());
	}
	
	public String getValue(Key key) {
		return mKV.get(key.value());
	}
}
