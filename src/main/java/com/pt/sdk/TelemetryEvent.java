/*
 * Fills every field once in the constructor from a single event request, so an instance never
 * changes afterwards.
 */
package com.pt.sdk;

/**
 * Vehicle data of one REV event request.
 */
public class TelemetryEvent {
	public final EventParam mEvent;
	public final String mSeq;
	public final DateTimeParam mDateTime;
	public final GeolocParam mGeoloc;
	public final Float mOdometer;
	public final Float mVelocity;
	public final Float mEngineHours;
	public final Float mRpm;
	public final Boolean mIsLive;

	/**
	 * Missing numeric values read as 0. The event is live unless "l" is "0".
	 */
	public TelemetryEvent(BaseRequest r) {
		mEvent = EventParam.fromString(r.getValue(BaseRequest.Key.EVENT));
		mSeq = r.getValue(BaseRequest.Key.SEQ);
		// Without a date key the no-argument DateTimeParam is used.
		mDateTime = r.containsKey(BaseRequest.Key.DATE) ? new DateTimeParam(r) : new DateTimeParam();
		// A missing geoloc gives an unlocked 0,0 position; a malformed one throws
		// IllegalArgumentException.
		mGeoloc = new GeolocParam(r.getValue(BaseRequest.Key.GEOLOC));
		mOdometer = number(r, BaseRequest.Key.ODO);
		mVelocity = number(r, BaseRequest.Key.VELO);
		mEngineHours = number(r, BaseRequest.Key.ENG_HOURS);
		mRpm = number(r, BaseRequest.Key.RPM);
		mIsLive = !"0".equals(r.getValue(BaseRequest.Key.LIVE_EVENT));
	}

	private static Float number(BaseRequest r, BaseRequest.Key key) {
		String v = r.getValue(key);
		// Text that is not a number throws NumberFormatException out of the constructor.
		return (v == null || v.isEmpty()) ? 0f : Float.parseFloat(v);
	}
}
