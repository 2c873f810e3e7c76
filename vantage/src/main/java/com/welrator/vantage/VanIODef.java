package com.welrator.vantage;

import com.welrator.eib.EibVirtualConsumer;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.EibVirtualProducer;

/**
 * One input (type 2, with its consumer) or output (type 4, with its producer) of a load.
 */
public class VanIODef extends EibVirtualDevice.IODef {

	public VanIODef(String id, String name, String shortName, int type, EibVirtualConsumer consumer,
			EibVirtualProducer producer) {
		// Adds nothing to IODef itself. It gives the arrays returned by the loads their element
		// type.
		super(id, name, shortName, type, consumer, producer);
	}
}
