package com.welrator.eibnet;

import java.net.InetAddress;

public interface EibNetServer extends EibNet
{
	public void start();
	public void stop();
	public boolean isStarted();

	/**
	 * The overload takes the UDP port of the endpoint; the one-argument form uses the default port.
	 */
	public boolean registerControlEndpoint(EibNetCtrlEndpServer ctrlEndp);
	public boolean registerControlEndpoint(EibNetCtrlEndpServer ctrlEndp, int port);
	public void unregisterControlEndpoint(EibNetCtrlEndp ctrlEndp);

	public void setLocalNatAddress(InetAddress addr);
}
