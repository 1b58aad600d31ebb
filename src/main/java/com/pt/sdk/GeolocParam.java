package com.pt.sdk;

/**
 * Position of a telemetry event, "lock,latitude,longitude,heading", e.g. G=1,45.50,-73.56,90.
 * A missing value gives an unlocked position at 0,0.
 */
public class GeolocParam {
	public final Boolean isLocked;
	public final Float latitude;
	public final Float longitude;
	public final Integer heading;

	public GeolocParam(String geoStr) {
		if (geoStr == null) {
			isLocked = false;
			latitude = 0f;
			longitude = 0f;
			heading = 0;
			return;
		}
		String[] tokens = geoStr.split(ControlFrame.SVS);
		if (tokens.length < 4)
			throw new IllegalArgumentException("Invalid geoloc format, less than 4 tokens");
		isLocked = tokens[0].equals("1");
		latitude = Float.parseFloat(tokens[1]);
		longitude = Float.parseFloat(tokens[2]);
		heading = Integer.parseInt(tokens[3]);
	}
}
