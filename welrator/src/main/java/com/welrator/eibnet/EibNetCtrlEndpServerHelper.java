/*
 * Serves EibNet connections on a control endpoint by bridging them to one attached bus connection.
 * attachEibConnection registers this object as a raw handler on the bus; onAccept adds new
 * management or tunnel connections to a shared list and onClose removes them, both keeping a
 * tunnel count under the list's lock. Bus frames reach onRaw and go to each list entry that
 * handles raw payloads, where tunnels wrap them as cEMI frames for the client; client frames
 * return through onTunnel and go to the bus. The tunnel count decides whether the bus may switch
 * between link and bus-monitor mode.
 */
package com.welrator.eibnet;

import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.HandlerRaw;
import com.welrator.eibbus.spi.emi.CEmiAddInfo;
import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.eibbus.spi.emi.CEmi_L_Busmon_ind;
import com.welrator.eibbus.spi.emi.CEmi_L_Data;
import com.welrator.eibbus.spi.emi.CEmi_L_Data_con;
import com.welrator.eibbus.spi.emi.CEmi_L_Data_ind;
import com.welrator.eibbus.spi.emi.CEmi_L_Data_req;
import com.welrator.eibbus.spi.emi.CEmi_NPDU;
import com.welrator.eibbus.spi.emi.LPDU;
import com.welrator.eibbus.spi.emi.L_Busmon_ind;
import com.welrator.eibbus.spi.emi.L_Data_con;
import com.welrator.eibbus.spi.emi.L_Data_ind;
import com.welrator.eibbus.spi.emi.L_Data_req;
import com.welrator.eibnet.spi.CRI;
import com.welrator.eibnet.spi.EibNetConnectRequest;
import com.welrator.eibnet.spi.EibNetConnectionMgmtHelper;
import com.welrator.eibnet.spi.EibNetConnectionTunnelHelper;
import com.welrator.eibnet.spi.EibNetCtrlEndpServerImpl;
import com.welrator.payload.Payload;
import com.welrator.logger.LoggerOld;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.Iterator;
import java.util.LinkedList;

public class EibNetCtrlEndpServerHelper extends EibNetCtrlEndpServerImpl implements HandlerRaw
{
	protected static final LoggerOld log = LoggerOld.getLogger(EibNetCtrlEndpServerHelper.class);

	/**
	 * The attached bus connection; null until attachEibConnection is given one, and several
	 * methods return early or return 0 or null while it is null.
	 */
	protected EibConnection eibCon = null;
	/**
	 * Every accepted connection, guarded by its own monitor; tunnelingCount is only changed while
	 * holding that monitor.
	 */
	protected LinkedList<EibNetConnection> netConnections = new LinkedList<EibNetConnection>();
	/**
	 * Number of tunnel connections in the list, not counting one that onAccept is still deciding
	 * on.
	 */
	protected int tunnelingCount = 0;
	/**
	 * When true, onAccept may change the bus mode for a new tunnel; when false, a tunnel is
	 * accepted only if the bus is already in the mode it needs.
	 */
	protected boolean autoSwitchModes = false;

	public EibNetCtrlEndpServerHelper(String friendlyName)
	{
		super(friendlyName);
	}

	/**
	 * Replaces the attached bus connection. On a change, the old one loses this handler and every
	 * tunnel is removed and closed, while management connections stay in the list.
	 */
	public void attachEibConnection(EibConnection con, boolean autoSwitchModes)
	{
		// Set before the early return, so calling again with the same connection still updates the
		// flag.
		this.autoSwitchModes = autoSwitchModes;

		if (eibCon == con) return;

		if (eibCon != null)
		{
			eibCon.removeRawHandler(this);

			// Cleared before the tunnels are closed, so a tunnel method that checks eibCon finds
			// no bus during teardown.
			eibCon = null;

			// Takes one tunnel per pass under the lock, removes it and drops the count, then
			// closes it outside the lock. If close reaches onClose, the entry is already gone, so
			// the count is not dropped twice.
			while(true)
			{
				EibNetConnection netCon = null;
				synchronized (netConnections)
				{
					Iterator<EibNetConnection> iter = netConnections.iterator();
					while(iter.hasNext())
					{
						netCon = iter.next();
						if (!(netCon instanceof EibNetConnectionTunnel)) {netCon = null; continue;}
						iter.remove();
						--tunnelingCount;
						break;
					}
				}
				if (netCon == null) break;
				netCon.close();
			}
		}

		if (con != null) con.addRawHandler(this);

		eibCon = con;
	}

	/**
	 * Reports version 1 for core, device management and tunnelling, and 0 for every other service
	 * ID.
	 */
	public int getServiceVersion(int sid)
	{
		switch(sid)
		{
			case EibNetConnection.SID_Core: return 1;
			case EibNetConnection.SID_DeviceManagement: return 1;
			case EibNetConnection.SID_Tunneling: return 1;
			case EibNetConnection.SID_Routing: return 0;
			case EibNetConnection.SID_RemoteLogging: return 0;
			case EibNetConnection.SID_RemoteConf: return 0;
			case EibNetConnection.SID_ObjectServer: return 0;
		}
		return 0;
	}

	/**
	 * Returns the new connection, or null to reject. Core, routing, remote logging, remote
	 * configuration, object server and unknown IDs create nothing and are rejected.
	 */
	public EibNetConnection onAccept(SocketAddress rcvFrom, int sid, EibNetConnectRequest connectReq)
	{
		EibNetConnection conn = null;
		String layerName = "UNKNOWN";
		switch (sid)
		{
			case EibNetConnection.SID_Core:
				break;
			case EibNetConnection.SID_DeviceManagement:
			{
				layerName = "MANAGEMENT";
				conn = new ConnectionMgmt(this, connectReq.cri);
				break;
			}
			case EibNetConnection.SID_Tunneling:
			{
				// A tunnel needs an attached, connected bus whose status is on.
				if (eibCon == null || !eibCon.isConnected() || eibCon.getBusStatus() != EibConnection.BUS_STATUS_ON)
				{
					log.info("Cannot create TUNNEL connection, because EIB/KNX connection is DOWN!");
					break;
				}

				// The layer is read from the new connection, so it is built first and set back to
				// null if the layer is refused.
				conn = new ConnectionTunnel(this, connectReq.cri);

				if (((EibNetConnectionTunnel)conn).getTunnellingLayer() == EibNetConnectionTunnel.TUNNEL_RAW)
				{
					layerName = "TUNNEL-RAW";
					conn = null;
					log.info("The requested TUNNEL_RAW layer is not supported by the EIBnet/IP server device.");
				}
				else if (((EibNetConnectionTunnel)conn).getTunnellingLayer() == EibNetConnectionTunnel.TUNNEL_BUSMONITOR)
				{
					layerName = "TUNNEL-BUSMONITOR";
					// Example: with no tunnels and auto-switching on, the bus switches to bus
					// monitor. With one link tunnel open, the count is 1 and the mode is link, so
					// the request is rejected.
					if (tunnelingCount == 0 && autoSwitchModes)
					{
						eibCon.setActiveMode(EibConnection.MODE_BUSMON);
						log.info("Switch EIB Active mode to: BUSMON");
					}
					else if (eibCon.getActiveMode() != EibConnection.MODE_BUSMON)
					{
						log.info("Cannot switch to mode BUSMON, because there are active clients for other layers!");
						conn = null;
					}
					else log.info("Switch EIB Active mode to: BUSMON (already activated)");
				}
				else if (((EibNetConnectionTunnel)conn).getTunnellingLayer() == EibNetConnectionTunnel.TUNNEL_LINKLAYER)
				{
					layerName = "TUNNEL-LINKLAYER";
					// Rejects if other tunnels exist while the bus is not in link mode; otherwise
					// it switches only when auto-switching is on, and accepts at once if link mode
					// is already active.
					if (tunnelingCount > 0 && eibCon.getActiveMode() != EibConnection.MODE_LINK)
					{
						conn = null;
						log.info("Cannot switch to mode LINK, because there are active clients for other layers!");
					}
					else if (eibCon.getActiveMode() != EibConnection.MODE_LINK)
					{
						if (autoSwitchModes)
						{
							eibCon.setActiveMode(EibConnection.MODE_LINK);
							log.info("Switch EIB Active mode to: LINK");
						}
						else
						{
							log.info("Cannot switch to mode LINK, because there are active clients for other layers!");
							conn = null;
						}
					}
				}
				else conn = null;
				break;
			}
			case EibNetConnection.SID_Routing:
				break;
			case EibNetConnection.SID_RemoteLogging:
				break;
			case EibNetConnection.SID_RemoteConf:
				break;
			case EibNetConnection.SID_ObjectServer:
				break;
		}
		// Accepted connections are added and counted under the lock, so onRaw and onClose see the
		// list and count change together.
		if (conn != null)
		{
			synchronized (netConnections)
			{
				netConnections.addLast(conn);
				if (conn instanceof EibNetConnectionTunnel) ++tunnelingCount;
			}
			if (log.isInfoEnabled()) log.info("Accept EibNet Connection "+layerName+" from "+rcvFrom);
		}
		else
		{
			if (log.isInfoEnabled()) log.info("Reject EibNet Connection from "+rcvFrom);
		}
		return conn;
	}

	/**
	 * Ignores a connection not in the list, which keeps the tunnel count from dropping for one
	 * already removed, such as by attachEibConnection.
	 */
	public void onClose(EibNetConnection conn)
	{
		synchronized (netConnections)
		{
			if (!netConnections.remove(conn)) return;
			if (conn instanceof EibNetConnectionTunnel) --tunnelingCount;
		}

		if (log.isInfoEnabled()) log.info("Close EibNet Connection!");
		if (log.isDebugEnabled())
		{
	        // The exception is thrown and caught only to log the current call stack at debug
	        // level, showing where the close came from.
	        try{throw new NullPointerException("Simulated!");}catch (NullPointerException npe)
	        {
				log.debug("Connection is closed from:", npe);
			}
	    }
	}


	public int getDeviceStatus()
	{
        // Device status is 0 whenever the bus status is not 1; otherwise bit 0 shows programming
        // mode.
        if (eibCon != null && eibCon.getBusStatus() != EibConnection.BUS_STATUS_ON) return 0x00;
        // With no bus attached, the first check is skipped and this also returns 0.
        return (eibCon != null && eibCon.getProgramMode() ? 0x01 : 0x00);
	}

	/**
	 * Null while no bus connection is attached.
	 */
	public EibAddr getEibPhysicalAddress()
	{
		if (eibCon != null) return eibCon.getLocalAddress();
		return null;
	}

	/**
	 * Hands the frame to list entries that handle raw payloads until one returns true; the tunnels
	 * here return false, so each of them gets it. This method returns false in every case.
	 */
	public boolean onRaw(Payload payload)
	{
		if (log.isDebugEnabled()) log.debug("CLI|SRV<EIB "+payload);

		synchronized (netConnections)
		{
			Iterator<EibNetConnection> iter = netConnections.iterator();
			while(iter.hasNext())
			{
				EibNetConnection conn = iter.next();
				if ((conn instanceof HandlerRaw) && ((HandlerRaw)conn).onRaw(payload)) break;
			}
		}

		return false;
	}

	/**
	 * Management connection that answers the device-state property from the attached bus and
	 * passes other IDs to its superclass.
	 */
	private class ConnectionMgmt extends EibNetConnectionMgmtHelper
	{
		ConnectionMgmt(EibNetCtrlEndp ctrlEndp, CRI cri)
		{
			super(ctrlEndp, cri);
		}

		public Object getProp(int pid, int idx)
		{
			switch(pid)
			{
				case PID_EIBNETIP_DEVICE_STATE:
				{
					// Mirrors getDeviceStatus: 0 while the bus status is not 1, otherwise 1 or 0 for
					// programming mode.
					if (eibCon != null && eibCon.getBusStatus() != EibConnection.BUS_STATUS_ON) return 0;
					return (eibCon != null && eibCon.getProgramMode() ? 1 : 0);
				}
			}
			return super.getProp(pid, idx);
		}

		public boolean setProp(int pid, int idx, Object p)
		{
			switch(pid)
			{
				case PID_EIBNETIP_DEVICE_STATE:
				{
					// Programming mode cannot be changed while the bus status is not 1. Any nonzero
					// number counts as true.
					if (eibCon != null && eibCon.getBusStatus() != EibConnection.BUS_STATUS_ON) return false;
					Boolean b = null;
					if (p instanceof Boolean) b = (Boolean)p;
					else if (p instanceof Number) b = ((Number)p).intValue()==0?false:true;
					else return false;
					// Without an attached bus the write fails; otherwise the result is what
					// setProgramMode reports.
					return eibCon != null && eibCon.setProgramMode(b);
				}
			}
			return super.setProp(pid, idx, p);
		}
	}

	/**
	 * Tunnel connection that forwards bus frames to its client as cEMI and sends the client's
	 * link-layer requests to the bus.
	 */
	private class ConnectionTunnel extends EibNetConnectionTunnelHelper implements HandlerRaw
	{
		/**
		 * Bus address taken at construction, used to spot this side's own ACK/NAK frames and as
		 * the target of local confirmations.
		 */
		EibAddr localAddress;

		ConnectionTunnel(EibNetCtrlEndp ctrlEndp, CRI cri)
		{
			super(ctrlEndp, cri);
			// Reads eibCon, so this relies on onAccept having found it non-null first.
			localAddress = eibCon.getLocalAddress();
			// Falls back to an address built from 0, so later equals and getAddress calls have an
			// object to use.
			if (localAddress == null) localAddress = new EibAddr(false, 0);
		}

		/**
		 * Converts a bus frame into the cEMI type for this tunnel's layer; frames that do not fit
		 * the layer leave cemi null and are not sent.
		 */
		public boolean onRaw(Payload payload)
		{
			CEmiPayload cemi = null;
			switch(getTunnellingLayer())
			{
				case TUNNEL_LINKLAYER:
					if (payload instanceof L_Data_con)
					{
						LPDU lpdu = ((L_Data_con)payload).lpdu;
						// A confirmation of a transport ACK or NAK sent from our own address is
						// dropped rather than passed to the client.
						if (localAddress.equals(lpdu.srcAddr) && (lpdu.isTransportAck() || lpdu.isTransportNak()))
						{
							log.info("OUR OWN ACK/NAK! SKIP!");
							break;
						}
						cemi = (CEmiPayload)CEmiPayload.def.getPayload();
						cemi.data = (CEmi_L_Data_con)CEmi_L_Data_con.def.getPayload();
						((CEmi_L_Data_con)cemi.data).set((L_Data_con)payload);
						cemi.emi = CEmiPayload.EMI_L_Data_con;
					}
					else if (payload instanceof L_Data_ind)
					{
						cemi = (CEmiPayload)CEmiPayload.def.getPayload();
						cemi.data = (CEmi_L_Data_ind)CEmi_L_Data_ind.def.getPayload();
						((CEmi_L_Data_ind)cemi.data).set((L_Data_ind)payload);
						cemi.emi = CEmiPayload.EMI_L_Data_ind;
					}
					break;
				case TUNNEL_BUSMONITOR:
					if (payload instanceof L_Busmon_ind)
					{
						cemi = (CEmiPayload)CEmiPayload.def.getPayload();
						cemi.data = (CEmi_L_Busmon_ind)CEmi_L_Busmon_ind.def.getPayload();
						((CEmi_L_Busmon_ind)cemi.data).set((L_Busmon_ind)payload);
						cemi.emi = CEmiPayload.EMI_L_Busmon_ind;

						// additional info: type 3 = busmonitor status, type 4 = timestamp
						cemi.addInfo = new CEmiAddInfo();
						((CEmiAddInfo)cemi.addInfo).addOrReplaceByte(CEmiAddInfo.AIT_BUSMON_Status, (byte)((L_Busmon_ind)payload).status.getValue());
						((CEmiAddInfo)cemi.addInfo).addOrReplaceShort(CEmiAddInfo.AIT_Timestamp, (short)((L_Busmon_ind)payload).timestamp);
					}
					break;
			}

			if (cemi != null)
			{
				// Frames that got no extra info still get an empty block before sending.
				if (cemi.addInfo == null) cemi.addInfo = new CEmiAddInfo();

				try {
					if (log.isDebugEnabled()) log.debug("CLI<SRV|EIB "+cemi);
					sendTunnel(cemi);
				} catch (IOException ex) {
					log.error("Cannot send tunneling CEMI!", ex);
				}
			}
			// Returns false so onRaw keeps passing the frame to the remaining connections.
			return false;
		}

		/**
		 * Handles only link-layer tunnels while the bus is in link mode; other tunnels and modes
		 * drop client frames silently.
		 */
		public void onTunnel(CEmiPayload data)
		{
			if (log.isDebugEnabled()) log.debug("CLI>SRV|EIB "+data);
			if (getTunnellingLayer() != EibNetConnectionTunnel.TUNNEL_LINKLAYER) return;
			if (eibCon == null || eibCon.getActiveMode() != EibConnection.MODE_LINK) return;

			switch(data.emi)
			{
				case CEmiPayload.EMI_L_Data_req:
				{
					CEmi_NPDU npdu = ((CEmi_L_Data)data.data).npdu;
					// A data ACK or NAK from the client does not go to the bus; it is answered
					// here with a confirmation whose source is the request's target and whose
					// target is our address.
					if (npdu.isDataAck() || npdu.isDataNak())
					{
						CEmi_L_Data_con con = (CEmi_L_Data_con)CEmi_L_Data_con.def.getPayload();
						con.setNPDU(npdu);
						con.src = ((CEmi_L_Data)data.data).dst;
						con.dst = localAddress.getAddress();
						con.ctrl1 = ((CEmi_L_Data)data.data).ctrl1;
						con.ctrl2 = ((CEmi_L_Data)data.data).ctrl2;

						CEmiPayload cemi = (CEmiPayload)CEmiPayload.def.getPayload();
						cemi.data = con;
						cemi.emi = CEmiPayload.EMI_L_Data_con;

						if (cemi.addInfo == null) cemi.addInfo = new CEmiAddInfo();
						try {
							if (log.isDebugEnabled()) log.debug("CLI<SRV|EIB#"+cemi);
							sendTunnel(cemi);
						} catch (IOException ex) {
							log.error("Cannot send tunneling CEMI!", ex);
						}
						return;
					}

					((CEmi_L_Data)data.data).src = 0;

					L_Data_req cmd = (L_Data_req)L_Data_req.def.getPayload();
					cmd.set((CEmi_L_Data_req)data.data);

					try {
						if (log.isDebugEnabled()) log.debug("CLI|SRV>EIB "+cmd);
						// Both calls share one catch, so a failure in send skips simulateReceive
						// and is only logged.
						eibCon.send(cmd, true);
						eibCon.simulateReceive(this, cmd);
					} catch (Throwable th) {
						log.error("Cannot send to EIB!", th);
					}
				}
			}
		}
	}
}
