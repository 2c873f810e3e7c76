package com.welrator.eibnet;

import java.net.InetAddress;

public interface EibNetServer extends EibNet
{
	public void start();
	public void stop();
	public boolean isStarted();

	/**
	 * The overload takes a project installation ID; the one-argument form does not.
	 */
	public boolean registerControlEndpoint(EibNetCtrlEndpServer ctrlEndp);
	public boolean registerControlEndpoint(EibNetCtrlEndpServer ctrlEndp, int projectInstallationID);
	public void unregisterControlEndpoint(EibNetCtrlEndp ctrlEndp);

	public void setLocalNatAddress(InetAddress addr);
}
