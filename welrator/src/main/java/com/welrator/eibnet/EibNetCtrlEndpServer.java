/*
 * Server-side endpoint hooks: onAccept may create a connection for a request, and onClose reports
 * one ending.
 */
package com.welrator.eibnet;

import com.welrator.eibnet.spi.EibNetConnectRequest;

import java.net.SocketAddress;

public interface EibNetCtrlEndpServer extends EibNetCtrlEndp
{
	public void onClose(EibNetConnection conn);

	public EibNetConnection onAccept(SocketAddress rcvFrom,
	                                 int sid,
	                                 EibNetConnectRequest connectReq);
}
