/*
 * Runs a UDP server for EIBnet/IP that answers discovery, description, connection,
 * connection-state, disconnect, device-configuration and tunnelling requests, and bridges tunnel
 * connections to an EibConnection bus link. A single worker thread owns the socket: it receives
 * datagrams, parses them into EibNetPayload, dispatches by service ID to the on* handlers, and
 * after each 250 ms receive timeout calls onIdle to expire connections or retransmit to them. Open
 * connections live in a map keyed by channel ID, and each one sends only the head of its own
 * request queue until a matching ack removes it. Bus frames arrive through handlerRaw, which
 * setEib registers, and are fanned out to every connection. Frames tunnelled in by a client go to
 * the bus through onTunnel and are mirrored to the other connections through simulateReceive.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.EibConnection;
import com.welrator.eibbus.HandlerRaw;
import com.welrator.eibbus.spi.Util;
import com.welrator.eibbus.spi.emi.CEmiAddInfo;
import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.eibbus.spi.emi.CEmi_L_Busmon_ind;
import com.welrator.eibbus.spi.emi.CEmi_L_Data;
import com.welrator.eibbus.spi.emi.CEmi_L_Data_con;
import com.welrator.eibbus.spi.emi.CEmi_L_Data_ind;
import com.welrator.eibbus.spi.emi.CEmi_L_Data_req;
import com.welrator.eibbus.spi.emi.CEmi_NPDU;
import com.welrator.eibbus.spi.emi.EmiCommand;
import com.welrator.eibbus.spi.emi.LPDU;
import com.welrator.eibbus.spi.emi.L_Busmon_ind;
import com.welrator.eibbus.spi.emi.L_Data_con;
import com.welrator.eibbus.spi.emi.L_Data_ind;
import com.welrator.eibbus.spi.emi.L_Data_req;
import com.welrator.eibbus.spi.emi.M_Prop;
import com.welrator.eibnet.EibNet;
import com.welrator.eibnet.EibNetServer2;
import com.welrator.payload.Payload;
import com.welrator.logger.LoggerOld;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class EibNetServer2Impl implements EibNetServer2 {

	protected static final LoggerOld log = LoggerOld.getLogger(EibNetServer2Impl.class);

	/**
	 * Six-byte serial number copied into every hardware description block that getHardwareDIB
	 * builds.
	 */
	private static final byte[] EIB_NET_DEVICE_SERIAL_NUMBER = { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 };
	/**
	 * Returned by defaultMgmt and placed in the device DIB of search and description responses.
	 */
	private static final String DEVICE_FRIENDLY_NAME = "Maestro KNXNet/IP (v2.0)";

	/**
	 * Used only when the worker creates its socket, so a change takes effect on the next start or
	 * restart.
	 */
	private int port = EibNet.EIBNET_PORT;
	/**
	 * When set, this address replaces the local interface address in search responses, connect
	 * responses and the disconnect requests of NAT-mode connections.
	 */
	private InetAddress natAddress = null;
	/**
	 * A null value binds the socket to the wildcard address on the port.
	 */
	private InetAddress bindAddr = null;
	/**
	 * Non-null while the server is started; volatile because isStarted reads it without taking the
	 * lock.
	 */
	private volatile Thread worker = null;
	private volatile EibConnection eib = null;
	private InetAddress mgrp = null;
	/**
	 * Created and closed by the worker thread; send skips the write while this is null.
	 */
	private DatagramSocket skt = null;
	/**
	 * Supplies device details such as name, bus address and program mode; set to defaultMgmt in
	 * the constructor.
	 */
	private EibNetMgmt mgmt;

	/**
	 * 3 * 60 * 1000 = 180000 ms; a connection with no traffic from the client for longer than this
	 * is closed in onIdle.
	 */
	private static final long CONNECTION_TIMEOUT = 3 * 60 * 1000;
	/**
	 * onIdle drops a connection once its head request has been resent more than 10 times, that is,
	 * on the 11th retransmit.
	 */
	private static final int CONNECTION_MAX_RETRANSMITS = 10;

	public EibNetServer2Impl() {
		// Field initializers run before the constructor body, so defaultMgmt is already built
		// here.
		mgmt = defaultMgmt;

		try {
			// If the group bytes cannot be resolved, mgrp stays null and only the stack trace is
			// printed.
			mgrp = InetAddress.getByAddress(EibNet.EIBNET_MULTICAST_GROUP);
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void setPort(int port) {
		// Zero or a negative port falls back to the default EIBnet port.
		if (port <= 0)
			port = EibNet.EIBNET_PORT;

		this.port = port;
	}

	@Override
	public synchronized void setEib(EibConnection eib) {
		// The handler is detached from the previous bus connection before the swap, so that
		// connection no longer feeds the tunnel clients.
		if (this.eib != null)
			this.eib.removeRawHandler(handlerRaw);

		this.eib = eib;

		if (this.eib != null)
			this.eib.addRawHandler(handlerRaw);
	}

	@Override
	public void setNatAddress(InetAddress natAddr) {
		this.natAddress = natAddr;
	}

	@Override
	public void setLocalAddress(InetAddress bindAddr) {
		this.bindAddr = bindAddr;
	}

	@Override
	public synchronized void start() {
		// A second start while a worker exists does nothing; the daemon flag keeps the thread from
		// blocking JVM exit.
		if (worker != null)
			return;

		worker = new Thread(new Worker(), "KnxNet/IP");
		worker.setDaemon(true);
		worker.start();
	}

	@Override
	public void stop() {
		Thread w;

		// The field is cleared under the lock, but the join happens outside it, because the
		// worker's exit path also synchronizes on this object and would otherwise wait forever.
		synchronized (this) {
			w = worker;
			worker = null;
		}

		if (w == null) {
			return;
		}

		// The interrupt is seen at the next loop check, which the 250 ms receive timeout keeps
		// close; it also cuts short the 10 s back-off sleep.
		w.interrupt();
		try {
			// Returns only after the worker has sent its disconnects and closed the socket.
			w.join();
		} catch (InterruptedException ex) {
			log.error("Exeption during stopping daemon!", ex);
		}
	}

	@Override
	public void restart() {
		// stop waits for the old socket to close, so the new worker can bind the same port.
		stop();
		start();
	}

	@Override
	public boolean isStarted() {
		return worker != null;
	}

	/**
	 * Body of the server thread: it creates the socket on demand, then loops receiving and
	 * dispatching until interrupted, and on exit disconnects every client and closes the socket.
	 */
	private class Worker implements Runnable {
		Worker() {
		}

		@Override
		public void run() {
			// The running thread itself: stop() may already have cleared the worker field.
			Thread th = Thread.currentThread();
			log.debug("Worker is started!");

			// One 1500-byte buffer is reused for every receive, and the socket truncates longer
			// datagrams to fit it.
			DatagramPacket pkt = new DatagramPacket(new byte[1500], 1500);
			while (!th.isInterrupted()) {
				// The socket is created on the first pass and again after a failed attempt, which
				// waits 10 s first.
				if (skt == null) {
					try {
						// The socket is created unbound so that setReuseAddress can take effect,
						// since SO_REUSEADDR has to be set before bind.
						skt = new MulticastSocket((SocketAddress) null);
						skt.setBroadcast(true);
						skt.setReuseAddress(true);
						skt.bind(new InetSocketAddress(bindAddr, port));
						// The timeout makes receive return at least every 250 ms, so the interrupt
						// flag is checked and onIdle runs even when no traffic arrives.
						skt.setSoTimeout(250);
					} catch (IOException ex) {
						log.warn("Unable to create DatagramSocket: " + ex.getMessage() + "! Try again after 10 secs!");
						if (skt != null)
							skt.close();
						skt = null;
						try {
							Thread.sleep(10000);
						} catch (InterruptedException ie) {
							// An interrupt during the back-off ends the worker instead of
							// retrying.
							break;
						}
						continue;
					}
					if (skt instanceof MulticastSocket) {
						// If the join fails, only the stack trace is printed, and unicast requests
						// are still served.
						try {
							((MulticastSocket) skt).joinGroup(mgrp);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
				// Every exception from receiving or handling is logged and the loop goes on, so a
				// bad packet does not stop the server.
				try {
					skt.receive(pkt);
					onReceived(pkt);
				} catch (SocketTimeoutException ste) {
					onIdle(skt);
				} catch (SocketException se) {
					log.debug("Receiver throws: " + se.getMessage(), se);
				} catch (IOException ex) {
					log.debug("Receiver IO exception: " + ex.getMessage(), ex);
				} catch (Throwable t) {
					log.error("Receiver unhandled exception: " + t.getMessage(), t);
				}
			} // while (!th.isInterrupted())

			synchronized (EibNetServer2Impl.this) {
				// The field is cleared only if it still points at this thread, so a new worker
				// installed by start after stop is not lost.
				if (th == worker)
					worker = null;
			}

			// close all connections
			synchronized (connections) {
				// Each client gets a disconnect request and its queued requests are released; this
				// runs before the socket closes because sendDisconnect writes through skt.
				Iterator<Connection> iter = connections.values().iterator();
				while (iter.hasNext()) {
					Connection c = iter.next();
					iter.remove();
					c.sendDisconnect();
					c.close();
				}
			}

			if (skt != null) {
				if (skt instanceof MulticastSocket) {
					// Errors on leaving the group are ignored because the socket is closed right
					// after.
					try {
						((MulticastSocket) skt).leaveGroup(mgrp);
					} catch (IOException ex) {
					}
				}
				skt.close();
				skt = null;
			}

			log.debug("Worker is stopped!");
		}
	}

	/**
	 * Parses the datagram and calls the handler for its service ID; a packet that fails to parse
	 * is logged with a dump and dropped, and the parsed payload is released once the handler
	 * returns.
	 */
	public void onReceived(DatagramPacket pkt) {
		EibNetPayload p = null;
		try {
			p = (EibNetPayload) EibNetPayload.def.read(pkt.getData(), pkt.getOffset(), pkt.getLength());
			if (log.isDebugEnabled())
				log.debug("processPacket = " + p);
		} catch (Throwable ex) {
			log.debug("Exception on parse packet! " + ex.getMessage() + "\n" + Util.dumpPkt(pkt), ex);
			return;
		}
		// Each body is cast to the type that matches its service ID; response services and routing
		// messages are accepted without any reply.
		switch (p.serviceID) {
		case EibNetPayload.SID_ROUTING_INDICATION:
			onRoutingIndication(pkt.getSocketAddress(), (EibNetRoutingIndication) p.body);
			break;
		case EibNetPayload.SID_ROUTING_LOST_MESSAGE:
			onRoutingLostMessage(pkt.getSocketAddress(), (EibNetRoutingLostMessage) p.body);
			break;
		case EibNetPayload.SID_CONNECT_REQUEST:
			onConnectRequest(pkt.getSocketAddress(), (EibNetConnectRequest) p.body);
			break;
		case EibNetPayload.SID_CONNECT_RESPONSE:
			break;
		case EibNetPayload.SID_DISCONNECT_REQUEST:
			onDisconnectRequest(pkt.getSocketAddress(), (EibNetDisconnectRequest) p.body);
			break;
		case EibNetPayload.SID_DISCONNECT_RESPONSE:
			onDisconnectResponse(pkt.getSocketAddress(), (EibNetDisconnectResponse) p.body);
			break;
		case EibNetPayload.SID_CONNECTIONSTATE_REQUEST:
			onConnectionStateRequest(pkt.getSocketAddress(), (EibNetConnectionstateRequest) p.body);
			break;
		case EibNetPayload.SID_CONNECTIONSTATE_RESPONSE:
			break;
		case EibNetPayload.SID_DEVICE_CONFIGURATION_REQUEST:
			onDeviceConfigurationRequest(pkt.getSocketAddress(), (EibNetDeviceConfigurationRequest) p.body);
			break;
		case EibNetPayload.SID_DEVICE_CONFIGURATION_ACK:
			onDeviceConfigurationAck(pkt.getSocketAddress(), (EibNetDeviceConfigurationAck) p.body);
			break;
		case EibNetPayload.SID_TUNNELLING_REQUEST:
			onTunnelingRequest(pkt.getSocketAddress(), (EibNetTunnellingRequest) p.body);
			break;
		case EibNetPayload.SID_TUNNELLING_ACK:
			onTunnelingAck(pkt.getSocketAddress(), (EibNetTunnellingAck) p.body);
			break;
		case EibNetPayload.SID_SEARCH_REQUEST: {
			onSearchRequest(pkt.getSocketAddress(), (EibNetSearchRequest) p.body);
		}
			break;
		case EibNetPayload.SID_SEARCH_RESPONSE:
			break;
		case EibNetPayload.SID_DESCRIPTION_REQUEST: {
			onDescriptionRequest(pkt.getSocketAddress(), (EibNetDescriptionRequest) p.body);
		}
			break;
		case EibNetPayload.SID_DESCRIPTION_RESPONSE:
			break;
		default:
			log.warn("Unhandled EibNetPayload.SID=" + Util.toHexString(p.serviceID));
		}
		p.release();
	}

	/**
	 * Runs only after a receive timeout. A connection is removed and disconnected if it has
	 * exceeded the retransmit limit or has heard nothing for more than CONNECTION_TIMEOUT;
	 * otherwise send(null) resends its head request if one is due.
	 */
	public void onIdle(DatagramSocket skt) {
		long now = System.currentTimeMillis();
		synchronized (connections) {
			Iterator<Connection> iter = connections.values().iterator();
			while (iter.hasNext()) {
				Connection c = iter.next();
				if (c.retransmits > CONNECTION_MAX_RETRANSMITS
						|| Math.abs(now - c.receivedTime) > CONNECTION_TIMEOUT) {
					log.debug("Disconnect connection channelID#" + c.channelID
							+ " because of timeout/retransmits limit!");
					// Removal goes through the iterator so the map is not changed under the loop.
					iter.remove();
					c.sendDisconnect();
					c.close();
					continue;
				}

				try {
					// A null request means resend the queue head if one is due; with an empty
					// queue nothing happens.
					c.send(null);
				} catch (Throwable ex) {
					log.warn("Exeption trying resend: " + ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * One outgoing packet whose buffer is reused for every send; send holds its lock so two
	 * senders cannot interleave buffer contents, address and port.
	 */
	final transient DatagramPacket spkt = new DatagramPacket(new byte[1500], 1500);

	/**
	 * Serializes the payload into spkt and sends it. Returns true only when the datagram was
	 * handed to the socket; it returns false for a null payload or address, when there is no
	 * socket, or on any error.
	 */
	protected boolean send(Payload p, InetAddress addr, int port) {
		if (p == null)
			return false;
		if (addr == null)
			return false;

		p.getDef().prepareToWrite(p);

		if (log.isDebugEnabled())
			log.debug("sendPacket[ dst=" + addr.toString() + " port=" + port + " ]= " + p);

		try {
			synchronized (spkt) {
				int size = p.write(spkt.getData(), 0, spkt.getData().length);
				spkt.setLength(size);
				spkt.setAddress(addr);
				spkt.setPort(port);
				if (skt != null) {
					skt.send(spkt);
					return true;
				}
			}
		} catch (Throwable ex) {
			log.error("Unable to send: " + ex.getMessage(), ex);
			ex.printStackTrace();
		}
		return false;
	}

	protected boolean send(Payload p, SocketAddress addr) {
		if (p == null)
			return false;
		if (addr == null)
			return false;
		// The address must be an InetSocketAddress, which DatagramPacket.getSocketAddress and the
		// HPAI endpoints supply here.
		return send(p, ((InetSocketAddress) addr).getAddress(), ((InetSocketAddress) addr).getPort());
	}

	/**
	 * Sends one search response for each IPv4 address of every up, non-loopback interface, plus
	 * one more for natAddress if it is set. Each response advertises that address and the socket's
	 * port and reuses the same response object. For example, two interfaces with one IPv4 each
	 * plus a NAT address give three datagrams. The reply goes to the request's HPAI when that is
	 * valid, and otherwise to the packet's sender.
	 */
	private void onSearchRequest(SocketAddress from, EibNetSearchRequest req) {
		EibNetSearchResponse res = (EibNetSearchResponse) EibNetSearchResponse.def.getPayload();
		if (res.hpai == null)
			res.hpai = new HPAI();

		EibNetPayload payload = (EibNetPayload) EibNetPayload.def.getPayload();
		payload.serviceID = EibNetPayload.SID_SEARCH_RESPONSE;
		payload.setBody(res);

		Enumeration<NetworkInterface> niIter = null;
		try {
			niIter = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException ex) {
			ex.printStackTrace();
			return;
		}

		while (niIter != null && niIter.hasMoreElements()) {
			NetworkInterface nic = niIter.nextElement();
			try {
				if (nic.isLoopback())
					continue;
				if (!nic.isUp())
					continue;
			} catch (SocketException ex) {
				continue;
			}
			Enumeration<InetAddress> ipIter = nic.getInetAddresses();
			while (ipIter.hasMoreElements()) {
				InetAddress ip = ipIter.nextElement();
				if (ip instanceof Inet4Address) {
					// After getHardwareDIB refreshes the shared DIB, the MAC of this particular
					// interface overwrites the cached one.
					res.hpai.setHostProtocol(HPAI.HPC_IPV4_UDP, ip, skt.getLocalPort());
					res.hardwareDib = getHardwareDIB();
					try {
						((DIBDevice) res.hardwareDib.dib).setEibNetDeviceMacMulticastAddress(nic.getHardwareAddress());
					} catch (SocketException ex) {
					}
					res.serviceDib = getServiceDIB();
					res.manufacturerDib = null;
					if (req.hpai.isValidSocketAddress()) {
						send(payload, req.hpai.getInetAddress(), req.hpai.getPort());
					} else {
						send(payload, from);
					}
				}
			}
		}

		if (natAddress != null) {
			res.hpai.setHostProtocol(HPAI.HPC_IPV4_UDP, natAddress, skt.getLocalPort());
			// getHardwareDIB restores the cached MAC here, replacing the one the interface loop
			// left in the shared DIB.
			res.hardwareDib = getHardwareDIB();
			res.serviceDib = getServiceDIB();
			res.manufacturerDib = null;
			if (req.hpai.isValidSocketAddress()) {
				send(payload, req.hpai.getInetAddress(), req.hpai.getPort());
			} else {
				send(payload, from);
			}
		}

		// Clears these references so the response released below no longer points at the cached
		// DIB objects that later responses reuse.
		res.hardwareDib = null;
		res.serviceDib = null;
		res.manufacturerDib = null;

		payload.release();
	}

	/**
	 * Answers with one description response that carries the hardware and service DIBs. It goes to
	 * the request's HPAI when valid, else to the sender.
	 */
	private void onDescriptionRequest(SocketAddress from, EibNetDescriptionRequest req) {
		EibNetDescriptionResponse res = (EibNetDescriptionResponse) EibNetDescriptionResponse.def.getPayload();

		EibNetPayload payload = (EibNetPayload) EibNetPayload.def.getPayload();
		payload.serviceID = EibNetPayload.SID_DESCRIPTION_RESPONSE;
		payload.setBody(res);

		res.hardwareDib = getHardwareDIB();
		res.serviceDib = getServiceDIB();
		res.manufacturerDib = null;

		if (req.hpai.isValidSocketAddress()) {
			send(payload, req.hpai.getSocketAddress());
		} else {
			send(payload, from);
		}

		res.hardwareDib = null;
		res.serviceDib = null;
		res.manufacturerDib = null;

		payload.release();
	}

	/**
	 * Opens a management, link-layer tunnel or busmonitor tunnel connection according to the CRI.
	 * Raw and unknown tunnel layers, and any other connection type, get an error response with
	 * channel 0.
	 */
	private void onConnectRequest(SocketAddress from, EibNetConnectRequest req) {
		Connection con = null;

		switch (req.cri.connectionTypeCode) {
		case CRI.CTC_DEVICE_MGMT_CONNECTION:
			con = newConnection(ConnectionType.Management);
			break;

		case CRI.CTC_TUNNEL_CONNECTION:
			switch (req.cri.getTunnellingLayer()) {
			case CRI.CTD0_TUNNEL_LINKLAYER:
				con = newConnection(ConnectionType.Tunnel_LinkLayer);
				break;

			case CRI.CTD0_TUNNEL_BUSMONITOR:
				con = newConnection(ConnectionType.Tunnel_BusMonitor);
				break;

			case CRI.CTD0_TUNNEL_RAW:
				log.info("The requested TUNNEL_RAW layer is not supported by the EIBnet/IP server device.");
				break;

			default:
				log.info("The requested tunnelling layer is not supported by the EIBnet/IP server device. Layer="
						+ req.cri.getTunnellingLayer());
			}
			break;

		default:
			break;
		}

		EibNetConnectResponse res = (EibNetConnectResponse) EibNetConnectResponse.def.getPayload();
		if (res.dataEndpoint == null)
			res.dataEndpoint = new HPAI();

		SocketAddress dst = null;

		if (con == null) { // error response
			// An error reply always goes to the sender, whatever endpoints the request carried.
			dst = from;

			if (natAddress != null) {
				res.dataEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, natAddress, skt.getLocalPort());
			} else {
				res.dataEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, getOutboundAddress(from), skt.getLocalPort());
			}

			res.channelID = 0;

			if (req.cri.connectionTypeCode == CRI.CTC_TUNNEL_CONNECTION) {
				// Error status: E_TUNNELLING_LAYER for an unsupported tunnel layer,
				// E_CONNECTION_TYPE for an unsupported connection type.
				res.status = EibNetConnectResponse.E_TUNNELLING_LAYER;
			} else {
				res.status = EibNetConnectResponse.E_CONNECTION_TYPE;
			}

			res.crd = new CRD(req.cri.connectionTypeCode, (byte[]) null);

		} else {
			// If either endpoint in the request is unusable, the connection runs in NAT mode.
			// Control and data traffic then goes to the address the request came from.
			if (req.controlEndpoint.isValidSocketAddress() && req.dataEndpoint.isValidSocketAddress()) {
				con.ctrlAddr = req.controlEndpoint.getSocketAddress();
				con.dataAddr = req.dataEndpoint.getSocketAddress();
				dst = con.ctrlAddr;
			} else {
				con.ctrlAddr = from;
				con.dataAddr = from;
				con.isNat = true;
				dst = from;
			}

			// Starts the inactivity clock that onIdle checks against CONNECTION_TIMEOUT.
			con.receivedTime = System.currentTimeMillis();

			// The advertised data endpoint is the configured NAT address if present. For a
			// NAT-mode client it is a null address with the port, and otherwise the local address
			// the OS uses to reach that client.
			if (natAddress != null) {
				res.dataEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, natAddress, skt.getLocalPort());
			} else if (con.isNat) {
				res.dataEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, null, skt.getLocalPort());
			} else {
				res.dataEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, getOutboundAddress(from), skt.getLocalPort());
			}

			res.channelID = con.channelID;
			res.status = EibNetConnectResponse.E_NO_ERROR;

			if (req.cri.connectionTypeCode == CRI.CTC_TUNNEL_CONNECTION) {
				// A tunnel CRD carries the bus individual address reported by mgmt.
				res.crd = new CRD(req.cri.connectionTypeCode, mgmt.getEibPhysicalAddress());
			} else {
				res.crd = new CRD(req.cri.connectionTypeCode, (byte[]) null);
			}
		}

		EibNetPayload payload = (EibNetPayload) EibNetPayload.def.getPayload();
		payload.serviceID = EibNetPayload.SID_CONNECT_RESPONSE;
		payload.setBody(res);

		send(payload, dst);
		payload.release();
	}

	/**
	 * Acts as a heartbeat: a known channel gets E_NO_ERROR and its inactivity clock is reset. An
	 * unknown channel gets E_CONNECTION_ID.
	 */
	private void onConnectionStateRequest(SocketAddress from, EibNetConnectionstateRequest req) {
		Connection con = getConnection(req.channelID);

		EibNetConnectionstateResponse res = (EibNetConnectionstateResponse) EibNetConnectionstateResponse.def
				.getPayload();
		res.channelID = req.channelID;
		SocketAddress dst = null;
		if (con != null) {
			res.status = EibNetConnectionstateResponse.E_NO_ERROR;
			con.receivedTime = System.currentTimeMillis();
			// NAT-mode clients are answered at the packet's source, the others at the control
			// endpoint stored when they connected.
			if (con.isNat) {
				dst = from;
			} else {
				dst = con.ctrlAddr;
			}
		} else {
			res.status = EibNetConnectionstateResponse.E_CONNECTION_ID;
			if (req.controlEndpoint.isValidSocketAddress()) {
				dst = req.controlEndpoint.getSocketAddress();
			} else {
				dst = from;
			}
		}

		EibNetPayload payload = (EibNetPayload) EibNetPayload.def.getPayload();
		payload.serviceID = EibNetPayload.SID_CONNECTIONSTATE_RESPONSE;
		payload.setBody(res);

		send(payload, dst);
		payload.release();
	}

	private void onDisconnectRequest(SocketAddress from, EibNetDisconnectRequest req) {
		// The channel is removed from the map before replying, so later requests on it get
		// E_CONNECTION_ID.
		Connection con = freeConnection(req.channelID);

		EibNetDisconnectResponse res = (EibNetDisconnectResponse) EibNetDisconnectResponse.def.getPayload();
		res.channelID = req.channelID;
		SocketAddress dst = null;
		if (con != null) {
			res.status = EibNetDisconnectResponse.E_NO_ERROR;
			if (con.isNat) {
				dst = from;
			} else {
				dst = con.ctrlAddr;
			}
		} else {
			res.status = EibNetDisconnectResponse.E_CONNECTION_ID;
			if (req.controlEndpoint.isValidSocketAddress()) {
				dst = req.controlEndpoint.getSocketAddress();
			} else {
				dst = from;
			}
		}

		EibNetPayload payload = (EibNetPayload) EibNetPayload.def.getPayload();
		payload.serviceID = EibNetPayload.SID_DISCONNECT_RESPONSE;
		payload.setBody(res);

		send(payload, dst);
		payload.release();
	}

	private void onDisconnectResponse(SocketAddress from, EibNetDisconnectResponse req) {
	}

	/**
	 * Acks a configuration request and, if it is new, passes its cEMI to mgmt and queues the
	 * result back to the client. Only management connections qualify.
	 */
	private void onDeviceConfigurationRequest(SocketAddress from, EibNetDeviceConfigurationRequest req) {
		Connection con = getConnection(req.connHdr.channelID);
		if (con != null) {
			if (con.type != ConnectionType.Management)
				con = null;
		}

		EibNetDeviceConfigurationAck ack = (EibNetDeviceConfigurationAck) EibNetDeviceConfigurationAck.def
				.getPayload();
		ack.connHdr.channelID = req.connHdr.channelID;
		ack.connHdr.sequenceCounter = req.connHdr.sequenceCounter;
		SocketAddress dst = null;
		if (con != null) {
			dst = con.dataAddr;
			con.receivedTime = System.currentTimeMillis();
			ack.connHdr.status = EibNetPayloadAck.E_NO_ERROR;

			int receivedSequence = req.connHdr.sequenceCounter;
			// Sequence check, mod 256: the first request is taken as is. The same or previous
			// number is a repeat that is acked again but not processed. Only the next number is
			// accepted. Example: last 255, received 0 gives (255 + 1) & 0xFF = 0, so it is
			// accepted; received 254 gives (255 - 1) & 0xFF = 254, a repeat.
			if (con.lastReceivedSequence < 0) {
				con.lastReceivedSequence = receivedSequence;
			} else if (receivedSequence == con.lastReceivedSequence
					|| receivedSequence == ((con.lastReceivedSequence - 1) & 0xFF)) {
				con = null;
			} else if (receivedSequence == ((con.lastReceivedSequence + 1) & 0xFF)) {
				con.lastReceivedSequence = receivedSequence;
			} else {
				con = null;
				// An out-of-order number is acked with E_SEQUENCE_NUMBER and dropped.
				ack.connHdr.status = EibNetPayloadAck.E_SEQUENCE_NUMBER;
			}
		} else {
			ack.connHdr.status = EibNetPayloadAck.E_CONNECTION_ID;
			dst = from;
		}

		EibNetPayload payload = (EibNetPayload) EibNetPayload.def.getPayload();
		payload.serviceID = EibNetPayload.SID_DEVICE_CONFIGURATION_ACK;
		payload.setBody(ack);

		send(payload, dst);
		payload.release();

		// A null con here means the ack was the only reply, because the channel is unknown, of the
		// wrong type, a repeat or out of order.
		if (con == null)
			return;

		CEmiPayload result = mgmt.onConfiguration(req.cEmi);
		if (result == null) {
			// If mgmt gives no result, an error confirmation built from the request is returned
			// instead.
			result = M_Prop.makeErrCon(req.cEmi, M_Prop.E_UnspecifiedError);
		}

		EibNetDeviceConfigurationRequest res = (EibNetDeviceConfigurationRequest) EibNetDeviceConfigurationRequest.def
				.getPayload();
		res.cEmi = result;
		try {
			// The result goes through the connection's queue, so it is resent until the client
			// acks it.
			con.send(res);
		} catch (IOException ex) {
			log.debug("Cannot send result for DeviceConfigurationRequest!", ex);
		}
	}

	private void onDeviceConfigurationAck(SocketAddress from, EibNetDeviceConfigurationAck ack) {
		Connection c = getConnection(ack.connHdr.channelID);
		if (c != null)
			c.onAck(ack);
	}

	/**
	 * Same ack and sequence rules as the device-configuration handler, but only link-layer tunnel
	 * connections qualify; accepted frames go to onTunnel.
	 */
	private void onTunnelingRequest(SocketAddress from, EibNetTunnellingRequest req) {
		Connection con = getConnection(req.connHdr.channelID);
		if (con != null) {
			if (con.type != ConnectionType.Tunnel_LinkLayer)
				con = null;
		}

		EibNetTunnellingAck ack = (EibNetTunnellingAck) EibNetTunnellingAck.def.getPayload();
		ack.connHdr.channelID = req.connHdr.channelID;
		ack.connHdr.sequenceCounter = req.connHdr.sequenceCounter;
		SocketAddress dst = null;

		if (con != null) {
			dst = con.dataAddr;
			con.receivedTime = System.currentTimeMillis();
			ack.connHdr.status = EibNetPayloadAck.E_NO_ERROR;

			final int receivedSequence = req.connHdr.sequenceCounter;
			if (con.lastReceivedSequence < 0) {
				con.lastReceivedSequence = receivedSequence;
			} else if (receivedSequence == con.lastReceivedSequence
					|| receivedSequence == ((con.lastReceivedSequence - 1) & 0xFF)) {
				con = null;
			} else if (receivedSequence == ((con.lastReceivedSequence + 1) & 0xFF)) {
				con.lastReceivedSequence = receivedSequence;
			} else {
				con = null;
				ack.connHdr.status = EibNetPayloadAck.E_SEQUENCE_NUMBER;
			}
		} else {
			ack.connHdr.status = EibNetPayloadAck.E_CONNECTION_ID;
			dst = from;
		}

		EibNetPayload payload = (EibNetPayload) EibNetPayload.def.getPayload();
		payload.serviceID = EibNetPayload.SID_TUNNELLING_ACK;
		payload.setBody(ack);

		send(payload, dst);
		payload.release();

		if (con == null)
			return;
		onTunnel(con, req.cEmi);
	}

	private void onTunnelingAck(SocketAddress from, EibNetTunnellingAck ack) {
		// Acks for unknown channels are ignored.
		Connection c = getConnection(ack.connHdr.channelID);
		if (c != null)
			c.onAck(ack);
	}

	private void onRoutingIndication(SocketAddress from, EibNetRoutingIndication ind) {
	}

	private void onRoutingLostMessage(SocketAddress from, EibNetRoutingLostMessage lost) {
	}

	// managed connections

	private enum ConnectionType {
		Management, Tunnel_BusMonitor, Tunnel_LinkLayer
	}

	/**
	 * Per-channel state: endpoints, sequence counters, the outgoing request queue and timing for
	 * retransmits and timeouts. As a HandlerRaw it turns bus frames into tunnelling requests for
	 * its client.
	 */
	private class Connection implements HandlerRaw {
		ConnectionType type;
		int channelID;
		SocketAddress ctrlAddr = null;
		SocketAddress dataAddr = null;
		Inet4Address localDataAddr = null;
		/**
		 * Next outgoing sequence number, kept in 0..255 by getNextSequence.
		 */
		int sequence = 0;
		/**
		 * -1 until the first request is accepted from the client; after that, the last accepted
		 * sequence number.
		 */
		int lastReceivedSequence = -1;
		/**
		 * Only the head request is on the wire; later ones wait until it is acked. Guarded by its
		 * own lock.
		 */
		final LinkedList<EibNetPayloadRequest> sendQueue = new LinkedList<EibNetPayloadRequest>();
		long sendTime = -1;
		long receivedTime = -1;
		int retransmits = 0;
		boolean isNat = false;

		Connection(ConnectionType type, int channelID) {
			this.type = type;
			this.channelID = channelID;
		}

		/**
		 * Returns the current value and then advances it, wrapping 255 to 0. Example: sequence 255
		 * returns 255 and leaves 0 for the next call.
		 */
		int getNextSequence() {
			int res = sequence++;
			if (sequence > 255)
				sequence = 0;
			return res;
		}

		/**
		 * Appends a new request, or with null only retries, and in both cases works on the queue
		 * head. A sequenceCounter of -1 marks a request that has never been sent. Its first send
		 * assigns the next sequence number and resets retransmits. Later calls resend it only
		 * after 250 ms and count each resend.
		 */
		void send(EibNetPayloadRequest request) throws IOException {
			synchronized (sendQueue) {
				if (request != null) {
					request.connHdr.channelID = channelID;
					request.connHdr.sequenceCounter = -1;
					request.connHdr.status = 0;

					sendQueue.addLast(request);
					request = sendQueue.getFirst();
				} else {
					if (sendQueue.isEmpty())
						return;
					request = sendQueue.getFirst();
				}

				long now = System.currentTimeMillis();
				if (request.connHdr.sequenceCounter >= 0) { // resend
					// Example: head sent at t=1000; a call at t=1100 returns without sending,
					// while a call at t=1300 resends it and raises retransmits to 1.
					if (now - sendTime < 250)
						return;
					retransmits++;
				} else { // first call
					request.connHdr.sequenceCounter = getNextSequence();
					retransmits = 0;
				}

				// send or resend
				EibNetPayload payload = (EibNetPayload) EibNetPayload.def.getPayload();
				payload.setBody(request);
				payload.serviceID = request.getRequestSID();

				// sendTime moves only on a successful send, so a failed first send is retried on
				// the next call and counted as a retransmit.
				if (EibNetServer2Impl.this.send(payload, dataAddr))
					sendTime = now;
			}
		}

		/**
		 * Any ack resets the inactivity clock. The head is removed and released only when the
		 * ack's sequence matches it, even if the ack reports an error status. send(null) then
		 * sends the next queued request at once, or resends the unmatched head if it is due.
		 */
		void onAck(EibNetPayloadAck ack) {
			receivedTime = System.currentTimeMillis();

			synchronized (sendQueue) {
				EibNetPayloadRequest request = (sendQueue.isEmpty()) ? null : sendQueue.getFirst();
				if (request == null)
					return;
				if (ack.connHdr.sequenceCounter == request.connHdr.sequenceCounter) {
					if (ack.connHdr.status != 0) {
						log.error("Received Ack packet with error: " + ack);
					}

					sendQueue.removeFirst();
					request.release();
				}
			}

			try {
				send(null);
			} catch (IOException ioe) {
				log.debug("Cannot send next packet in queue!", ioe);
			}
		}

		/**
		 * Wraps the cEMI in a tunnelling request and queues it, so delivery follows the ack and
		 * retransmit rules of send.
		 */
		void sendTunnel(CEmiPayload cemi) throws IOException {
			EibNetTunnellingRequest p = (EibNetTunnellingRequest) EibNetTunnellingRequest.def.getPayload();
			p.cEmi = cemi;
			send(p);
		}

		/**
		 * Converts bus frames for this connection's type. A busmonitor tunnel takes L_Busmon_ind,
		 * adding its status and timestamp as additional info. A link-layer tunnel takes L_Data_con
		 * and L_Data_ind. Management connections return at once. Every path returns false.
		 */
		@Override
		public boolean onRaw(Payload payload) {
			CEmiPayload cemi = null;

			switch (type) {
			case Tunnel_BusMonitor:
				if (payload instanceof L_Busmon_ind) {
					cemi = (CEmiPayload) CEmiPayload.def.getPayload();
					cemi.data = (CEmi_L_Busmon_ind) CEmi_L_Busmon_ind.def.getPayload();
					((CEmi_L_Busmon_ind) cemi.data).set((L_Busmon_ind) payload);
					cemi.emi = CEmiPayload.EMI_L_Busmon_ind;
					cemi.addInfo = new CEmiAddInfo();
					((CEmiAddInfo) cemi.addInfo).addOrReplaceByte(CEmiAddInfo.AIT_BUSMON_Status, (byte) ((L_Busmon_ind) payload).status.getValue());
					((CEmiAddInfo) cemi.addInfo).addOrReplaceShort(CEmiAddInfo.AIT_Timestamp, (short) ((L_Busmon_ind) payload).timestamp);
				}
				break;

			case Tunnel_LinkLayer:
				if (payload instanceof L_Data_con) {

					LPDU lpdu = ((L_Data_con) payload).lpdu;
					// Confirmations of transport ACK/NAK frames whose source is the bus
					// connection's own address are not forwarded to the client.
					boolean our = (lpdu.isTransportAck() || lpdu.isTransportNak()) && lpdu.srcAddr != null
							&& lpdu.srcAddr.equals(eib.getLocalAddress());
					if (our) {
						log.info("OUR OWN ACK/NAK! SKIP!");
					} else {
						cemi = (CEmiPayload) CEmiPayload.def.getPayload();
						cemi.data = (CEmi_L_Data_con) CEmi_L_Data_con.def.getPayload();
						((CEmi_L_Data_con) cemi.data).set((L_Data_con) payload);
						cemi.emi = CEmiPayload.EMI_L_Data_con;
					}
				} else if (payload instanceof L_Data_ind) {
					cemi = (CEmiPayload) CEmiPayload.def.getPayload();
					cemi.data = (CEmi_L_Data_ind) CEmi_L_Data_ind.def.getPayload();
					((CEmi_L_Data_ind) cemi.data).set((L_Data_ind) payload);
					cemi.emi = CEmiPayload.EMI_L_Data_ind;
				}
				break;

			default:
				return false;
			}

			if (cemi != null) {
				// Every tunnelled cEMI carries an additional-info block, empty unless filled
				// above.
				if (cemi.addInfo == null)
					cemi.addInfo = new CEmiAddInfo();

				try {
					if (log.isDebugEnabled())
						log.debug("CLI<SRV|EIB " + cemi);
					sendTunnel(cemi);
				} catch (IOException ex) {
					log.error("Cannot send tunneling CEMI!", ex);
				}
			}

			return false;
		}

		/**
		 * Sends one disconnect request to the control endpoint, bypassing the queue. The HPAI
		 * names natAddress for NAT-mode connections and otherwise the local address that routes to
		 * the client.
		 */
		private void sendDisconnect() {
			EibNetDisconnectRequest disc = (EibNetDisconnectRequest) EibNetDisconnectRequest.def.getPayload();
			disc.channelID = channelID;
			if (disc.controlEndpoint == null)
				disc.controlEndpoint = new HPAI();
			if (isNat) {
				disc.controlEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, natAddress, EibNetServer2Impl.this.skt.getLocalPort());
			} else {
				disc.controlEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, getOutboundAddress(ctrlAddr), 
						EibNetServer2Impl.this.skt.getLocalPort());
			}

			EibNetPayload payload = (EibNetPayload) EibNetPayload.def.getPayload();
			payload.serviceID = EibNetPayload.SID_DISCONNECT_REQUEST;
			payload.setBody(disc);

			EibNetServer2Impl.this.send(payload, ctrlAddr);
			payload.release();
		}

		/**
		 * Releases every queued request; no further retransmits happen for this connection.
		 */
		private void close() {
			synchronized (sendQueue) {
				Iterator<EibNetPayloadRequest> iter = sendQueue.iterator();
				while (iter.hasNext()) {
					EibNetPayloadRequest p = iter.next();
					iter.remove();
					p.release();
				}
			}
		}
	}

	/**
	 * Open connections by channel ID; every access locks the map itself.
	 */
	private final Map<Integer, Connection> connections = new HashMap<Integer, Connection>();

	private Connection getConnection(int channelID) {
		synchronized (connections) {
			return connections.get(channelID);
		}
	}

	/**
	 * Picks the lowest unused channel ID starting from 1; with IDs {1, 2, 4} in use, the new
	 * connection gets 3.
	 */
	private Connection newConnection(ConnectionType type) {
		synchronized (connections) {
			int newID = 1;
			while (true) {
				if (!connections.containsKey(newID)) {
					Connection con = new Connection(type, newID);
					connections.put(newID, con);
					return con;
				}
				newID++;
			}
		}
	}

	private Connection freeConnection(int channelID) {
		synchronized (connections) {
			return connections.remove(channelID);
		}
	}

	/**
	 * Registered with the bus by setEib; hands each frame to every open connection while holding
	 * the map lock.
	 */
	private final HandlerRaw handlerRaw = new HandlerRaw() {

		@Override
		public boolean onRaw(Payload payload) {
			synchronized (connections) {
				Iterator<Connection> iter = connections.values().iterator();
				while (iter.hasNext()) {
					Connection c = iter.next();
					c.onRaw(payload);
				}
			}

			return false;
		}
	};

	/**
	 * Hands a frame sent by one tunnel client to eib.simulateReceive with handlerRaw, then to each
	 * connection except the sender.
	 */
	private void simulateReceive(Object sender, Payload payload) {
		if (eib != null)
			eib.simulateReceive(handlerRaw, payload);

		synchronized (connections) {
			Iterator<Connection> iter = connections.values().iterator();
			while (iter.hasNext()) {
				Connection c = iter.next();
				if (c == sender)
					continue;

				c.onRaw(payload);
			}
		}
	}

	/**
	 * Reads the bus address and program mode from the current eib on each call, so a later setEib
	 * shows up in the next DIB; the installation ID is 0.
	 */
	private final EibNetMgmt defaultMgmt = new EibNetMgmt() {

		@Override
		String getDeviceFriendlyName() {
			return DEVICE_FRIENDLY_NAME;
		}

		@Override
		byte[] getDeviceMacAddress() {
			return getEibNetDeviceMacMulticastAddress();
		}

		@Override
		int getProjectInstallationId() {
			return 0;
		}

		@Override
		EibAddr getEibPhysicalAddress() {
			return (eib != null) ? eib.getLocalAddress() : null;
		}

		@Override
		boolean getEibProgramMode() {
			return (eib != null) ? eib.getProgramMode() : false;
		}
	};

	/**
	 * Handles a cEMI frame from a link-layer tunnel, only while the bus is in link mode and only
	 * for L_Data_req. Data ACK/NAK frames are answered locally with a synthesized L_Data_con.
	 * Other frames go to the bus and are mirrored to the other connections.
	 */
	public void onTunnel(Connection tunnel, CEmiPayload data) {
		if (log.isDebugEnabled())
			log.debug("CLI>SRV|EIB " + data);

		if (eib == null || eib.getActiveMode() != EibConnection.MODE_LINK) {
			return;
		}

		switch (data.emi) {
		case CEmiPayload.EMI_L_Data_req: {
			CEmi_NPDU npdu = ((CEmi_L_Data) data.data).npdu;
			if (npdu.isDataAck() || npdu.isDataNak()) {
				// The confirmation copies the request's destination and control fields, takes the
				// bus connection's address as its source, and goes back only to the requesting
				// tunnel.
				CEmi_L_Data_con con = (CEmi_L_Data_con) CEmi_L_Data_con.def.getPayload();
				con.setNPDU(npdu);
				con.dst = ((CEmi_L_Data) data.data).dst;
				con.src = eib.getLocalAddress().getAddress();
				con.ctrl1 = ((CEmi_L_Data) data.data).ctrl1;
				con.ctrl2 = ((CEmi_L_Data) data.data).ctrl2;
				CEmiPayload cemi = (CEmiPayload) CEmiPayload.def.getPayload();
				cemi.data = con;
				cemi.emi = CEmiPayload.EMI_L_Data_con;

				if (cemi.addInfo == null)
					cemi.addInfo = new CEmiAddInfo();

				try {
					if (log.isDebugEnabled())
						log.debug("CLI<SRV|EIB#" + cemi);
					tunnel.sendTunnel(cemi);
				} catch (IOException ex) {
					log.error("Cannot send tunneling CEMI!", ex);
				}

			} else {
				((CEmi_L_Data) data.data).src = 0;
				// With the source set to 0, the cEMI request is converted into an L_Data_req bus
				// command.
				EmiCommand cmd = (L_Data_req) L_Data_req.def.getPayload();
				((L_Data_req) cmd).set((CEmi_L_Data_req) data.data);

				try {
					if (log.isDebugEnabled())
						log.debug("CLI|SRV>EIB " + cmd);
					eib.send(cmd, true);
					// Runs only if eib.send did not throw, so other clients see only frames that
					// reached the bus link.
					simulateReceive(tunnel, cmd);
				} catch (Throwable th) {
					log.error("Cannot send to EIB!", th);
				}
			}
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns the hardware address of the first up, non-loopback interface in enumeration order.
	 * It returns as soon as it reaches that interface, even when the interface reports no address.
	 */
	private byte[] getFirstMac() {
		Enumeration<NetworkInterface> niIter = null;
		try {
			niIter = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException ex) {
			ex.printStackTrace();
			return null;
		}
		while (niIter != null && niIter.hasMoreElements()) {
			NetworkInterface nic = niIter.nextElement();
			byte[] res = null;
			try {    
				if (nic.isLoopback())
					continue;
				if (!nic.isUp())
					continue;
				
				res = nic.getHardwareAddress();    	
				
				return res;
				
			} catch (SocketException ex) {
				continue;
			}
		}
		return null;    	
	}

    /**
     * Static, so one value is shared by all server instances and found only once.
     */
    private static byte[] macCache = null;  
	
	private byte[] getEibNetDeviceMacMulticastAddress() {
		
    	// If no interface address is found, a fixed six-byte value is cached instead, so callers
    	// get a non-null array.
    	if (macCache == null) {
    		macCache = getFirstMac();
            if (macCache == null) {
        		macCache = new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 };
            }    		
    	}

		return macCache;
	}

	/**
	 * Created once and reused by every search and description response; getHardwareDIB refreshes
	 * its fields on each call.
	 */
	transient DIBPayload hardwareDIB = null;

	/**
	 * Only the one-time creation is done under the lock. The fields are set again on every call
	 * from mgmt, so program-mode and address changes appear in the next response.
	 */
	private DIBPayload getHardwareDIB() {
		synchronized (this) {
			if (hardwareDIB == null) {
				hardwareDIB = (DIBPayload) DIBPayload.def.getPayload();
				hardwareDIB.descriptionTypeCode = DIBPayload.DTC_DEVICE_INFO;
				hardwareDIB.dib = (DIBDevice) DIBDevice.def.getPayload();
			}
		}

		DIBDevice dib = (DIBDevice) hardwareDIB.dib;
		dib.setKnxMedium(DIBDevice.KNXMEDIUM_TP1);
		dib.setDeviceStatus(mgmt.getEibProgramMode());
		dib.setEibPhysicalAddress(mgmt.getEibPhysicalAddress());
		dib.setProjectInstallationId(mgmt.getProjectInstallationId());
		dib.setEibNetDeviceSerialNumber(EIB_NET_DEVICE_SERIAL_NUMBER);
		dib.setEibNetDeviceRoutingMulticastAddress(EibNet.EIBNET_MULTICAST_GROUP);
		dib.setEibNetDeviceMacMulticastAddress(getEibNetDeviceMacMulticastAddress());
		dib.setDeviceFriendlyName(mgmt.getDeviceFriendlyName());
		return hardwareDIB;
	}

	transient DIBPayload serviceDIB = null;

	/**
	 * Builds the shared service DIB once, then calls addService on each use: the core,
	 * device-management and tunnelling families with 1, and routing with 0.
	 */
	private DIBPayload getServiceDIB() {
		synchronized (this) {
			if (serviceDIB == null) {
				serviceDIB = (DIBPayload) DIBPayload.def.getPayload();
				serviceDIB.descriptionTypeCode = DIBPayload.DTC_SUPP_SVC_FAMILIES;
				serviceDIB.dib = (DIBService) DIBService.def.getPayload();
			}
		}

		DIBService dib = (DIBService) serviceDIB.dib;
		dib.addService(DIBService.SID_Core, 1);
		dib.addService(DIBService.SID_DeviceManagement, 1);
		dib.addService(DIBService.SID_Tunneling, 1);
		dib.addService(DIBService.SID_Routing, 0);

		return serviceDIB;
	}
	
	/**
	 * Connecting a UDP socket sends no datagram but makes the OS pick the local address of the
	 * route to the remote host; that address is returned. It returns null on SocketException, and
	 * the temporary socket is closed on every path.
	 */
	private InetAddress getOutboundAddress(SocketAddress remoteAddress) {
		DatagramSocket sock = null;
		try {
			sock = new DatagramSocket();
			
			sock.connect(remoteAddress);
			InetAddress localAddress = sock.getLocalAddress();
			
			return localAddress;
			
		} catch (SocketException se) {
			return null;
		} finally {
			if (sock != null) {
				sock.disconnect();
				sock.close();
			}
		}
	}
}
