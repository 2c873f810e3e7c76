/*
 * Tunnel connection for cEMI frames: sendTunnel sends one, onTunnel receives one, and the layer
 * constants select the tunnel mode.
 */
package com.welrator.eibnet;

import com.welrator.eibbus.spi.emi.CEmiPayload;

import java.io.IOException;

public interface EibNetConnectionTunnel extends EibNetConnection
{
	public final static int TUNNEL_LINKLAYER = 0x02;
	public final static int TUNNEL_RAW = 0x04;
	public final static int TUNNEL_BUSMONITOR = 0x80;

	public int getTunnellingLayer();

	public void sendTunnel(CEmiPayload data) throws IOException;

	public void onTunnel(CEmiPayload data);
}
