package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;
import com.pt.sdk.ControlFrame;
import com.pt.sdk.SystemVar;

/**
 * Sets one or more system variables: tags in X and values in Y, in the same order, separated by ",".
 */
public class SetSystemVar extends BaseRequest {
	public SetSystemVar() {
		super(Type.SET_SYS_VAR);
	}

	public void setBoolean(SystemVar var, Boolean value) {
		setValue(var, value ? "1" : "0");
	}

	public void setValue(SystemVar var, int value) {
		setValue(var, Integer.toString(value));
	}

	private void setValue(SystemVar var, String value) {
		add(Key.SV_TAG, var.toString());
		add(Key.SV_VAL, value);
	}

	private void add(Key key, String value) {
		String old = getKV().get(key.value());
		getKV().put(key.value(), old == null ? value : old + ControlFrame.SVS + value);
	}
}
