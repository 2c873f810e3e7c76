/*
 * Server lifecycle contract: set port, bus, NAT and local addresses, then start, stop, restart or
 * check state.
 */
package com.welrator.eibnet;

import com.welrator.eibbus.EibConnection;

import java.net.InetAddress;

public interface EibNetServer2
{
	public void setPort(int port);
	public void setEib(EibConnection eib);
	public void setNatAddress(InetAddress addr);
	public void setLocalAddress(InetAddress addr);
	public void start();
	public void stop();
	public void restart();
	public boolean isStarted();
}
