package com.pt.sdk;

public class DateTimeParam {
	
	/**
	 * Expects DATE as yyyyMMdd and TIME as HHmmss. A missing DATE throws NullPointerException.
	 */
	public DateTimeParam(BaseStatus s) {
		// A date starting with "00" gets the century "20" in its place.
		String code = s.getValue(BaseStatus.Key.DATE);
		if (code.startsWith("00")) {
			date = "20" + code.substring(2);
		}
		else {
			date = code;
		}
		
		time = s.getValue(BaseStatus.Key.TIME);
		
	}
	public DateTimeParam(BaseRequest r) {
		// A date starting with "00" gets the century "20" in its place.
		String code = r.getValue(BaseRequest.Key.DATE);
		if (code.startsWith("00")) {
			date = "20" + code.substring(2);
		}
		else {
			date = code;
		}
		
		time = r.getValue(BaseRequest.Key.TIME);
		
	}
	public DateTimeParam() {
		date = "20000101";
		time = "000000";
	}
	
	/**
	 * The default values "20000101" and "000000" give "2000-01-01T00:00:00". A shorter date or
	 * time throws StringIndexOutOfBoundsException.
	 */
	public String toString() {
		return String.format("%s-%s-%sT%s:%s:%s", this.date.substring(0, 4), this.date.substring(4, 6), this.date.substring(6, 8),
				this.time.substring(0, 2), this.time.substring(2, 4), this.time.substring(4, 6));
	}
	
	public final String date;
	public final String time;
}
