/*
 * Parses a comma-separated DTC string made of a version, a MIL flag, a bus-type code, a code count
 * and then the codes. For example, "1,1,4,2,A,B" gives version 1, mil true, J1939, and codes [B,
 * A]. Tokens past the count are ignored.
 */
package com.pt.sdk;

import java.util.ArrayList;

public class DTCParam {
	public enum BusType {
		OBD_II("1"), J1708("2"), J1939("4"), UNKNOWN("0");
		
		final String value;

		BusType(String p) {this.value = p;}
		
		/**
		 * The match ignores case, and null or an unmatched value gives UNKNOWN.
		 */
		public static BusType fromString(String x) { 
			
			 if (x != null) { 
				 for (BusType b : BusType.values()) { 
					 if (x.equalsIgnoreCase(b.value)) { 
						 return b;
					 }
				 }
			 }
			 return  UNKNOWN; 
		}
		
		public String toString()  {
			return value;
		}
	};
	
	public DTCParam(String dtcStr) {
		String[] tokens = dtcStr.split(",");
		if (tokens.length < 4) 
			throw new IllegalArgumentException("Invalid DTC format, less than 4 tokens");
		
		version = Integer.parseInt(tokens[0]);
		// Only the exact token "1" means true.
		mil = tokens[1].equals("1");
		busType = BusType.fromString(tokens[2]);
		codes = new ArrayList<String>();
		Integer tokensLen = Integer.parseInt(tokens[3]);
		// The count may be smaller than the number of codes present but never larger; a
		// non-numeric count throws NumberFormatException.
		if (tokensLen > tokens.length - 4)
			throw new IllegalArgumentException("Invalid DTC format, code count exceeds tokens");
		// The post-decrement fills codes from the last counted token back to the first, so they
		// are stored in reverse order.
		while (tokensLen-- > 0) {
			codes.add(tokens[4 + tokensLen]);
		}	
	}
	
	public DTCParam() {
		version = 0;
		// The default leaves mil null, which toString prints as "mil=null".
		mil = null;
		busType = BusType.UNKNOWN;
		codes = new ArrayList<String>();
	}
	
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("v=" + version);
		s.append(",");
		s.append("mil=");
		s.append(mil);
		s.append(",");
		s.append("bus=");
		s.append(busType.name());
		s.append(",");
		s.append("codes:");
		
		// A comma follows every code, including the last.
		for (String c : codes) {
			s.append(c);
			s.append(",");
		}
		
		return s.toString();
	}
	
	public final Integer version;
	public final Boolean mil;
	public final BusType busType;
	final public ArrayList<String> codes;	
	
	

}
