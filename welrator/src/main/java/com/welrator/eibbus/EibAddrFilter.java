/*
 * Base for testing addresses against a pattern, with two ready-made mask filters whose all-zero
 * mask accepts every physical or every group address respectively.
 */
package com.welrator.eibbus;

public abstract class EibAddrFilter {


	//---------------------------------------------------------------------
	// some predefined filters for convenience...

	public static final EibAddrFilter ALL_PHY = new EibAddrFilterMask(
			new EibAddr(EibAddr.PHYSICAL, 0, 0, 0), new EibAddr(EibAddr.PHYSICAL, 0, 0, 0)
	);

	public static final EibAddrFilter ALL_GRP = new EibAddrFilterMask(
			new EibAddr(EibAddr.GROUP, 0, 0, 0), new EibAddr(EibAddr.GROUP, 0, 0, 0)
	);


	//---------------------------------------------------------------------
	public abstract boolean match(EibAddr addr);

	public abstract boolean isGroupAddressFilter();
	
}
