/*
 * Common contract for a connection on a control endpoint, tagged with one of the service ID
 * constants below. It exposes its endpoint, its state, its request and response data blocks, and
 * takes the sender for outgoing requests.
 */
package com.welrator.eibnet;

import com.welrator.eibnet.spi.CRD;
import com.welrator.eibnet.spi.CRI;

public interface EibNetConnection
{
	public final static int SID_Core = 0x02;
	public final static int SID_DeviceManagement = 0x03;
	public final static int SID_Tunneling = 0x04;
	public final static int SID_Routing = 0x05;
	public final static int SID_RemoteLogging = 0x06;
	public final static int SID_RemoteConf = 0x07;
	public final static int SID_ObjectServer = 0x08;

	public EibNetCtrlEndp getCtrlEndp();

	public boolean isConnected();
	public void close();

	public int getServiceID();
	public CRI getConnectionRequestInformation();
	public CRD getConnectionResponseDatablock();

	public void setSender(EibNetSender sender);
}
