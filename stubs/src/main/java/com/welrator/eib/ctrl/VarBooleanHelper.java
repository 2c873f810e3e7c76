/*
 * Stand-in for the host program's plug-in API: an on/off input; a value the host puts in
 * (a Boolean, a number other than 0, or true/on/1 as text) reaches the plug-in's onData.
 */
package com.welrator.eib.ctrl;

import com.welrator.eib.EibVirtualConsumer;

public abstract class VarBooleanHelper implements EibVirtualConsumer {

	public VarBooleanHelper(Object ioMonitor, boolean autoroute) {
	}

	public void put(long hint, Object value) {
		boolean b;
		if (value instanceof Boolean)
			b = ((Boolean) value).booleanValue();
		else if (value instanceof Number)
			b = ((Number) value).doubleValue() != 0;
		else {
			String s = String.valueOf(value).trim();
			b = s.equalsIgnoreCase("true") || s.equalsIgnoreCase("on") || s.equals("1");
		}
		onData(hint, b);
	}

	protected abstract void onData(long hint, boolean data);
}
