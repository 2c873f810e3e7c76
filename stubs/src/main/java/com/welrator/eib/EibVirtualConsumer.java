/*
 * Stand-in for the host program's plug-in API: an input of a plug-in; the host puts values in.
 */
package com.welrator.eib;

public interface EibVirtualConsumer {

	/**
	 * @param hint the host's event hint
	 * @param value a Boolean, a Number or their text
	 */
	public void put(long hint, Object value);
}
