/*
 * Stand-in for the host program's plug-in API: an output that keeps each value it is set to,
 * for the host to read.
 */
package com.welrator.eib.ctrl;

import com.welrator.eib.EibVirtualProducer;
import com.welrator.eib.VarDef;

public class ProducerHelper implements EibVirtualProducer {

	private final VarDef varDef;
	private volatile Object value = null;

	public ProducerHelper(VarDef varDef, Object ioMonitor, boolean autoroute) {
		this.varDef = varDef;
	}

	public void set(Object value) {
		this.value = value;
	}

	public VarDef getVarDef() {
		return varDef;
	}

	public Object getValue() {
		return value;
	}
}
