/*
 * Stand-in for the host program's plug-in API: an output of a plug-in; the host reads its value.
 */
package com.welrator.eib;

public interface EibVirtualProducer {

	public VarDef getVarDef();

	/** @return the last value the plug-in set, or null */
	public Object getValue();
}
