/*
 * Client side: discovery collects control endpoints within a timeout, using a handler; connect
 * opens a service connection.
 */
package com.welrator.eibnet;

import java.io.IOException;

public interface EibNetClient extends EibNet
{
	public static interface DiscoveryHandler
	{
		public boolean onDiscovery(EibNetCtrlEndp ctrlEndp);
	}

	public EibNetCtrlEndp[] discovery(long timeout, DiscoveryHandler handler) throws IOException, InterruptedException;
	public EibNetConnection connect(EibNetCtrlEndp ctrlEndp, int sid);
}
