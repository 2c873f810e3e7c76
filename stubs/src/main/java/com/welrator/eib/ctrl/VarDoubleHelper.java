/*
 * Stand-in for the host program's plug-in API: a number input; a value the host puts in reaches
 * the plug-in's onData.
 */
package com.welrator.eib.ctrl;

import com.welrator.eib.EibVirtualConsumer;

public abstract class VarDoubleHelper implements EibVirtualConsumer {

	public VarDoubleHelper(Object ioMonitor, boolean autoroute) {
	}

	public void put(long hint, Object value) {
		double d;
		if (value instanceof Number)
			d = ((Number) value).doubleValue();
		else if (value instanceof Boolean)
			d = ((Boolean) value).booleanValue() ? 1 : 0;
		else
			d = Double.parseDouble(String.valueOf(value).trim());
		onData(hint, d);
	}

	protected abstract void onData(long hint, double data);
}
