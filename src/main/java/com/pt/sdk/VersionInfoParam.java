package com.pt.sdk;

import com.pt.ws.VersionInfo;

/**
 * A version value of a status frame, "label,level", e.g. M=1.2.3,10203.
 */
public class VersionInfoParam {
	public final VersionInfo vi;

	public VersionInfoParam(BaseStatus s, BaseStatus.Key key) {
		String[] tokens = s.getValue(key).split(ControlFrame.SVS);
		if (tokens.length < 2)
			throw new IllegalArgumentException("Invalid version format: " + s.getValue(key));
		vi = new VersionInfo();
		vi.text = tokens[0];
		vi.level = Integer.parseInt(tokens[1].trim());
	}
}
