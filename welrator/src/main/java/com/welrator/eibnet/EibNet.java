/*
 * Shared base for both sides: default port, multicast group, connection-state check and closing.
 */
package com.welrator.eibnet;

public interface EibNet
{
	public final static int EIBNET_PORT = 3671;

	public final static byte[] EIBNET_MULTICAST_GROUP = new byte[] {(byte)224, 0, 23, 12};

	public boolean isConnected(EibNetConnection con);
	public boolean close(EibNetConnection con);
}
