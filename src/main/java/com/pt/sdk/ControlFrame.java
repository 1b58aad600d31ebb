/*
 * Holds one protocol frame as a type string plus a key/value map. The parsing constructor removes
 * one character from each end, takes the text before the first '&' as the type, and parses the
 * remainder as a URL query. toString writes the type followed by "&key=value" for each entry, and
 * toBytes adds "$" before that text and '\r' after it.
 */
package com.pt.sdk;

import android.net.Uri;

import com.pt.TLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ControlFrame {
	
	protected ControlFrame(String type) {
		mType = type;
	}

	protected ControlFrame(StringBuilder frame) {	
		String data = frame.toString();
		// Exactly one character is dropped from each end, so "$RGV&X=a\r" becomes "RGV&X=a"; a
		// frame shorter than two characters throws.
		String s = data.substring(1, data.length() - 1);

		
		// Extract the frame type
		int i = s.indexOf('&');
		if (i == -1)
			throw new IllegalArgumentException("No frame type could be located");
		mType = s.substring(0, i);
		// The leading '?' makes the remainder a query string, so Uri splits it on & and =,
		// percent-decodes names and values, and returns the first value for a repeated key.
		Uri u = Uri.parse("?"+ s.substring(i + 1));
	    for (String name : u.getQueryParameterNames())
	    	mKV.put(name, u.getQueryParameter(name));
	}

	protected ControlFrame(ControlFrame cf) {
		mType = cf.mType;
		getKV().putAll(cf.getKV());
	}
	
	public Map<String, String> getKV() {
		return mKV;
	}
	
	public byte[] toBytes() {
		byte[] s = toString().getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream(s.length + 2);
		try {
			// Only the first byte of SOR is written, so the output is exactly two bytes longer
			// than the text.
			out.write(SOR.getBytes()[0]);
			out.write(s);
			out.write(EOR);
		}
		catch(IOException e)	{
			TLog.w("PT", "frame:", e.fillInStackTrace());
		}
		return out.toByteArray();
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(mType);

		// The map is a HashMap, so fields come out in no fixed order and their values are appended
		// as stored.
		for (Map.Entry<String, String> i : getKV().entrySet()) {
			sb.append(KVS);
			sb.append(i.getKey());
			sb.append("=");
			sb.append(i.getValue());
		}
		return sb.toString();
	}
	
	public static final String SOR = "$";
	public static final char EOR = '\r';
	
	public static final String KVS = "&"; // key value separator
	public static final String SVS = ","; // value separator
	
	public final String mType;
	
	/**
	 * Package-private, so subclasses read and write it directly.
	 */
	final HashMap<String, String> mKV = new HashMap<String, String>();
}
