/*
 * Runs a UDP server for control endpoints: a discovery thread on a multicast socket and one
 * receive thread per registered endpoint pass every datagram to a single processPacket dispatcher.
 * The dispatcher answers search, description, connect, connection-state, disconnect, tunnelling
 * and device-configuration requests. Accepted connections sit in a channel-ID keyed map that all
 * threads share. Each Connection queues its outgoing requests and resends the head until a
 * matching ack arrives. Every receive timeout runs masterIdle, which drives those resends and
 * drops channels that have gone silent or keep retransmitting.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.spi.Util;
import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.eibbus.spi.emi.M_Prop;
import com.welrator.eibbus.spi.emi.PropTypeDef;
import com.welrator.eibnet.EibNet;
import com.welrator.eibnet.EibNetConnection;
import com.welrator.eibnet.EibNetConnectionMgmt;
import com.welrator.eibnet.EibNetConnectionTunnel;
import com.welrator.eibnet.EibNetCtrlEndp;
import com.welrator.eibnet.EibNetCtrlEndpServer;
import com.welrator.eibnet.EibNetSender;
import com.welrator.eibnet.EibNetServer;
import com.welrator.payload.Payload;
import com.welrator.logger.LoggerOld;
import com.welrator.util.PortableNetworkInterface;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class EibNetServerImpl implements EibNetServer {
	protected static final LoggerOld log = LoggerOld.getLogger(EibNetServerImpl.class);
	
	//////////////////////////////////////////////////////////////
	// Local EibNet Server
	//////////////////////////////////////////////////////////////
	
	protected Map<EibNetCtrlEndp, EndpServer> registry = Collections.synchronizedMap(new HashMap<EibNetCtrlEndp, EndpServer>());
	/**
	 * Single discovery listener, created with the server; its thread only runs between start and
	 * stop.
	 */
	protected Discoverer discoverer = new Discoverer();
	/**
	 * Guarded by this object's lock. registerControlEndpoint reads it to decide whether a newly
	 * registered endpoint starts its thread at once.
	 */
	protected boolean started = false;
	
	/**
	 * Channel ID to live connection. The map is wrapped as synchronized, but iterations and
	 * check-then-put sequences lock the map itself explicitly.
	 */
	protected Map<Integer, Connection> connections = Collections.synchronizedMap(new HashMap<Integer, Connection>());
	/**
	 * When set, getLocalDataAddress returns it ahead of the socket and interface lookup, unless
	 * that connection has already cached an address.
	 */
	protected InetAddress natAddress = null;
	
	protected int channelIDGen = 1; 
	/**
	 * Returns the lowest positive ID that is not a key in connections, so IDs of closed channels
	 * are reused; with channels 1 and 3 open it returns 2. The caller holds the connections lock
	 * until it puts the new entry, so no other thread can choose the same ID in between.
	 */
	protected synchronized int genChannelID() {
		int id = 1; while (connections.containsKey(id)) id++;
		return id;
	}
	
	/**
	 * Sets started first, then starts the discovery thread and every endpoint server registered so
	 * far. EndpServer.start returns early if its thread already exists, so a repeated start does
	 * not spawn duplicate threads.
	 */
	public void start() {
		synchronized(this) { started = true; }
		discoverer.start();
		
		Iterator<EndpServer> iter = registry.values().iterator();
		while (iter.hasNext()) {
			EndpServer epSrv = iter.next();
			epSrv.start();
		}
	}
	
	/**
	 * Stops endpoint servers first, each of which disconnects and closes its own connections, then
	 * interrupts the discoverer and clears started. The receive threads end on their own
	 * afterwards, so stop can return before they have exited.
	 */
	public void stop() {
		Iterator<EndpServer> iter = registry.values().iterator();
		while (iter.hasNext()) {
			EndpServer epSrv = iter.next();
			epSrv.stop();
		}
		
		discoverer.stop();
		
		synchronized(this) { started = false; }
	}
	
	public synchronized boolean isStarted() {
		return started;
	}

	/**
	 * Returns false for null or for an endpoint that is already registered. Otherwise it creates
	 * an EndpServer on the given UDP port, records it and calls onRegister, and starts its thread
	 * only if the server is already started. The socket is opened later inside the endpoint
	 * thread, so a port that cannot be bound is not reported here.
	 */
	public synchronized boolean registerControlEndpoint(EibNetCtrlEndpServer endp, int port) {
		if (endp == null) return false;
		if (registry.containsKey(endp)) return false;
		
		EndpServer srv = new EndpServer(endp, port);
		registry.put(endp, srv);
		endp.onRegister(this);
		
		if (isStarted()) srv.start();
		
		return true;
	}
	
	/**
	 * Registers on a fixed default port. The nested call takes the same reentrant lock again.
	 */
	public synchronized boolean registerControlEndpoint(EibNetCtrlEndpServer endp) {
		return registerControlEndpoint(endp, 13671);
	}

	/**
	 * Removes the endpoint before stopping it, so later registry lookups no longer find it.
	 * Stopping disconnects the endpoint's connections before onUnregister is called. Null or
	 * unknown endpoints are ignored.
	 */
	public void unregisterControlEndpoint(EibNetCtrlEndp endp) {
		if (endp == null) return;
		EndpServer srv = registry.remove(endp);
		if (srv == null) return;
		srv.stop();
		
		srv.endp.onUnregister(this);
	}
	
	/**
	 * Only affects connections that have not yet cached localDataAddr, because getLocalDataAddress
	 * checks the cache first.
	 */
	public void setLocalNatAddress(InetAddress addr) {
		this.natAddress = addr;
	}

	/**
	 * Compares the wrapped EibNetConnection by reference, scanning all channels while holding the
	 * map lock.
	 */
	public boolean isConnected(EibNetConnection conn) {
		synchronized(connections) {
			Iterator<Connection> iter = connections.values().iterator();
			while (iter.hasNext()) {
				Connection conn2 = iter.next();
				if (conn2.conn == conn) return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds the channel by identity and removes it through the iterator, so the iteration stays
	 * valid. It then sends a disconnect request to the peer and notifies the owning endpoint. All
	 * of this happens while the map lock is held, so onClose runs under that lock. Returns false
	 * if the connection is not registered.
	 */
	public boolean close(EibNetConnection conn) {
		synchronized(connections) {
			Iterator<Connection> iter = connections.values().iterator();
			while (iter.hasNext()) {
				Connection conn2 = iter.next();
				if (conn2.conn == conn) {
					iter.remove();
					conn2.sendDisconnect();
					conn2.endpSrv.endp.onClose(conn);
					return true;
				}
			}
		}
		return false;
	}
	
	//////////////////////////////////////////////////////////////
	// Worker Threads
	//////////////////////////////////////////////////////////////
	
	final transient DatagramPacket spkt = new DatagramPacket(new byte[1500], 1500);
	/**
	 * Serializes the payload into the shared 1500-byte packet spkt and sends it. Locking spkt
	 * serializes senders from every thread, since they all reuse the one buffer. prepareToWrite
	 * runs before write so the payload's derived fields are filled in. Returns true only when a
	 * socket was given and send did not throw; an IOException is printed and yields false.
	 */
	protected boolean send(Payload p, DatagramSocket skt, InetAddress addr, int port) {
		if (p != null) p.getDef().prepareToWrite(p);
		if (log.isDebugEnabled()) log.debug("sendPacket[ dst=" + addr.toString() + " port=" + port + " ]= " + p);
		try {
			synchronized(spkt) {
				// write is limited to 1500 bytes and returns the number of bytes it produced,
				// which becomes the datagram length.
				int size = p.write(spkt.getData(), 0, 1500);
				spkt.setLength(size);
				spkt.setAddress(addr);
				spkt.setPort(port);
				// With a null socket, for example an endpoint whose thread has not opened its
				// socket yet, the payload is still serialized but nothing is sent and false is
				// returned.
				if (skt != null) {
					skt.send(spkt);
					return true;
				}
			}
		} catch (IOException ex) { 
			ex.printStackTrace(); 
		}
		return false;
	}
	
	/**
	 * Returns false without sending if any argument is null. Otherwise the address must be an
	 * InetSocketAddress, which is split into host and port.
	 */
	protected boolean send(Payload p, DatagramSocket skt, SocketAddress addr) {
		if (p == null || skt == null || addr == null) return false;
		return send(p, skt, ((InetSocketAddress)addr).getAddress(), ((InetSocketAddress)addr).getPort());
	}
	
	/**
	 * Central dispatcher for both the discovery socket (endpSrv is null) and each endpoint socket.
	 * It parses the datagram and switches on the service ID. Each request type fills a pooled
	 * response body, wraps it in a pooled EibNetPayload, sends it on the socket the request
	 * arrived on and releases it. A packet that fails to parse is logged and dropped. Service IDs
	 * with no case are ignored, and the parsed request is released at the end.
	 */
	@SuppressWarnings("synthetic-access")
	private void processPacket(DatagramSocket skt, DatagramPacket pkt, EndpServer endpSrv) {
		EibNetPayload p = null;
		try {
			// Parses using the packet's own offset and length, because the 1500-byte receive
			// buffer is larger than most datagrams.
			p = (EibNetPayload)EibNetPayload.def.read(pkt.getData(), pkt.getOffset(), pkt.getLength());
			if (log.isDebugEnabled()) log.debug("processPacket = " + p);
		} catch (IOException ex) {
			log.debug("Exception on parse packet!", ex);
			return;
		}
		
		// One timestamp for this packet, stored as receivedTime on every connection the packet
		// touches so masterIdle can measure silence.
		long now = System.currentTimeMillis();
		switch (p.serviceID) {
		case EibNetPayload.SID_SEARCH_REQUEST:
			try {
				// Answers for every started endpoint on every IPv4 address. The client's HPAI is
				// passed along, but each reply goes to the packet's source address. Failures are
				// only logged at debug level.
				discoverer.sendResponse(pkt.getSocketAddress(), ((EibNetSearchRequest)p.body).hpai);
			} catch (Exception ex) {
				log.debug("Discoverer: Exception on sendResponse!", ex);
			}
			break;
		case EibNetPayload.SID_DESCRIPTION_REQUEST:
			log.warn("SID_DESCRIPTION_REQUEST must be checked!");
			EibNetDescriptionResponse res = (EibNetDescriptionResponse)EibNetDescriptionResponse.def.getPayload();
			// Requests on the discovery socket carry no endpoint, so the first registered endpoint
			// answers. With none registered, next() throws and the receive loop logs the
			// exception.
			if (endpSrv == null) {
				synchronized(registry) {
					endpSrv = registry.values().iterator().next();
				}
			}
			res.hardwareDib = endpSrv.getHardwareDIB();
			res.serviceDib = endpSrv.getServiceDIB();
			res.manufacturerDib = null;
			EibNetPayload payload = (EibNetPayload)EibNetPayload.def.getPayload();
			payload.serviceID = EibNetPayload.SID_DESCRIPTION_RESPONSE;
			payload.setBody(res);
			send(payload, skt, pkt.getSocketAddress());
			// Unhooks the EndpServer's cached DIB objects from the pooled response before it is
			// released, so the response no longer references them.
			res.hardwareDib = null; 
			res.serviceDib = null; 
			res.manufacturerDib = null;
			payload.release();
			break;
		case EibNetPayload.SID_CONNECT_REQUEST:
			EibNetConnection conn = null;
			// The connection type code decides which error status is returned when no endpoint
			// accepts.
			int sid = ((EibNetConnectRequest)p.body).cri.connectionTypeCode;
			// On the discovery socket, each registered endpoint is offered the request in turn,
			// taken from a snapshot copied under the registry lock so onAccept runs unlocked. The
			// first non-null connection wins and endpSrv then refers to its endpoint. If none
			// accepts, endpSrv is left at the last one tried.
			if (endpSrv == null) {
				Iterator<EndpServer> iter;
				synchronized(registry) { iter = new ArrayList<EndpServer>(registry.values()).iterator(); }
				while (iter.hasNext()) {
					endpSrv = iter.next();
					conn = endpSrv.endp.onAccept(pkt.getSocketAddress(), sid, (EibNetConnectRequest)p.body);
					if (conn != null) break;
				}
			} else {
				conn = endpSrv.endp.onAccept(pkt.getSocketAddress(), sid, (EibNetConnectRequest)p.body);
			}
			
			EibNetConnectResponse res2 = (EibNetConnectResponse)EibNetConnectResponse.def.getPayload();
			// A pooled response may come back without a data endpoint, so one is created on first
			// use.
			if (res2.dataEndpoint == null) res2.dataEndpoint = new HPAI();
			
			SocketAddress dst = null;
			if (conn != null) synchronized(connections) {
				// The lock is held from choosing the channel ID until the connection is registered.
				res2.channelID = genChannelID();
				// Constructing the Connection installs it as the sender of conn.
				Connection conn2 = new Connection(conn, res2.channelID, endpSrv);
				res2.status = EibNetConnectResponse.E_NO_ERROR;
				res2.crd = conn.getConnectionResponseDatablock();
				// Advertises the endpoint's port together with the chosen local IPv4 address,
				// which may be the NAT override, a cached address, the socket address or an
				// interface address.
				res2.dataEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, conn2.getLocalDataAddress(), endpSrv.port);
				
				conn2.ctrlAddr = ((EibNetConnectRequest)p.body).controlEndpoint.getSocketAddress();
				conn2.dataAddr = ((EibNetConnectRequest)p.body).dataEndpoint.getSocketAddress();
				// Seeds the silence timer, since receivedTime starts at -1 and masterIdle would
				// otherwise time the new channel out at once.
				conn2.receivedTime = now;
				//HACK FOR NAT
				if (conn2.ctrlAddr == null || ((InetSocketAddress)conn2.ctrlAddr).getPort() == 0 || ((InetSocketAddress)conn2.ctrlAddr).getAddress() == null || ((InetSocketAddress)conn2.ctrlAddr).getAddress().isAnyLocalAddress() ||
					((InetSocketAddress)conn2.dataAddr).getPort() == 0 || ((InetSocketAddress)conn2.dataAddr).getAddress() == null || ((InetSocketAddress)conn2.dataAddr).getAddress().isAnyLocalAddress()) {
					// Zero ports or missing or wildcard addresses in the client's HPAIs mark the
					// client as NAT. Control and data traffic then go back to the source address
					// of this datagram.
					conn2.isNat = true;
					conn2.ctrlAddr = pkt.getSocketAddress();
					conn2.dataAddr = pkt.getSocketAddress();
				}
				// NAT clients are given a null address with port 0 instead of the local address.
				if (conn2.isNat) res2.dataEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, null, 0);
				
				// The connect response goes to the control address, which for NAT clients is the
				// packet source.
				dst = conn2.ctrlAddr;
				synchronized(connections) {
					if (log.isDebugEnabled()) log.debug("Register new connection (id="+res2.channelID+"): " + String.valueOf(conn2));
					connections.put(res2.channelID, conn2);
				}
			} else {
				// Rejection: advertises this socket's own address and port with channel 0 and an
				// empty CRD. Tunnel requests get the tunnelling-layer error and all other types
				// get the connection-type error. The reply goes to the packet's source.
				res2.dataEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, skt.getLocalAddress(), skt.getLocalPort());
				res2.channelID = 0;
				if (sid == CRI.CTC_TUNNEL_CONNECTION) {
					res2.status = EibNetConnectResponse.E_TUNNELLING_LAYER;
				} else {
					res2.status = EibNetConnectResponse.E_CONNECTION_TYPE;
				}
				res2.crd = new CRD();
				dst = pkt.getSocketAddress();
			}
			payload = (EibNetPayload)EibNetPayload.def.getPayload();
			payload.serviceID = EibNetPayload.SID_CONNECT_RESPONSE;
			payload.setBody(res2);
			send(payload, skt, dst);
			payload.release();
			break;
		case EibNetPayload.SID_CONNECTIONSTATE_REQUEST:
			// Heartbeat. An unknown channel gets the connection-ID error. A known channel
			// refreshes receivedTime and takes ctrlAddr from the request's control HPAI, or from
			// the packet source when that HPAI is not a valid socket address.
			Connection conn2 = connections.get(((EibNetConnectionstateRequest)p.body).channelID);
			EibNetConnectionstateResponse res3 = (EibNetConnectionstateResponse)EibNetConnectionstateResponse.def.getPayload();
			res3.channelID = ((EibNetConnectionstateRequest)p.body).channelID;
			if (conn2 != null) {
				res3.status = EibNetConnectionstateResponse.E_NO_ERROR;
				
				if (((EibNetConnectionstateRequest)p.body).controlEndpoint.isValidSocketAddress()) {
					conn2.ctrlAddr = ((EibNetConnectionstateRequest)p.body).controlEndpoint.getSocketAddress();
				} else {
					conn2.ctrlAddr = pkt.getSocketAddress();
				}
				conn2.receivedTime = now;
			} else {
				res3.status = EibNetConnectionstateResponse.E_CONNECTION_ID;
			}
			payload = (EibNetPayload)EibNetPayload.def.getPayload();
			payload.serviceID = EibNetPayload.SID_CONNECTIONSTATE_RESPONSE;
			payload.setBody(res3);
			// The reply destination follows the same HPAI-or-source rule, even for unknown
			// channels.
			if (((EibNetConnectionstateRequest)p.body).controlEndpoint.isValidSocketAddress()) {
				send(payload, skt, ((EibNetConnectionstateRequest)p.body).controlEndpoint.getSocketAddress());
			} else {
				send(payload, skt, pkt.getSocketAddress());
			}
			payload.release();
			break;
		case EibNetPayload.SID_DISCONNECT_REQUEST:
			// Removal happens under the lock, so only one of this path, close, masterIdle or
			// EndpServer.stop gets the entry. onClose runs after the lock is released.
			synchronized(connections) {
				conn2 = connections.remove(((EibNetDisconnectRequest)p.body).channelID);
				if (log.isDebugEnabled()) log.debug("UNRegister connection (id="+((EibNetDisconnectRequest)p.body).channelID+"): " + String.valueOf(conn2));
			}
			if (conn2 != null) {
				if (conn2.endpSrv != null) {
					conn2.endpSrv.endp.onClose(conn2.conn);
				}
			}
			
			// The ack reports no error if a channel was removed and the connection-ID error
			// otherwise. No disconnect request is sent back to the peer from here.
			EibNetDisconnectResponse res4 = (EibNetDisconnectResponse)EibNetDisconnectResponse.def.getPayload();
			res4.channelID = ((EibNetDisconnectRequest)p.body).channelID;
			if (conn2 != null) {
				res4.status = EibNetDisconnectResponse.E_NO_ERROR;
			} else {
				res4.status = EibNetDisconnectResponse.E_CONNECTION_ID;
			}
			payload = (EibNetPayload)EibNetPayload.def.getPayload();
			payload.serviceID = EibNetPayload.SID_DISCONNECT_RESPONSE;
			payload.setBody(res4);
			if (((EibNetDisconnectRequest)p.body).controlEndpoint.isValidSocketAddress()) {
				send(payload, skt, ((EibNetDisconnectRequest)p.body).controlEndpoint.getSocketAddress());
			} else {
				send(payload, skt, pkt.getSocketAddress());
			}
			payload.release();
			break;
		case EibNetPayload.SID_TUNNELLING_REQUEST:
			// Every tunnelling request gets an ack that echoes its channel ID and sequence
			// counter.
			conn2 = connections.get(((EibNetTunnellingRequest)p.body).connHdr.channelID);
			EibNetTunnellingAck res5 = (EibNetTunnellingAck)EibNetTunnellingAck.def.getPayload();
			res5.connHdr.channelID = ((EibNetTunnellingRequest)p.body).connHdr.channelID;
			res5.connHdr.sequenceCounter = ((EibNetTunnellingRequest)p.body).connHdr.sequenceCounter;
			dst = null;
			if (conn2 != null) {
				conn2.receivedTime = now;
				res5.connHdr.status = EibNetPayloadAck.E_NO_ERROR;
				// Acks for known channels go to the data address, and those for unknown channels
				// go to the packet source.
				dst = conn2.dataAddr;
				// Counters compare modulo 256. The first request sets the baseline, and last+1 is
				// accepted and processed. A repeat of last or last-1 is acked but not delivered
				// again. Anything else gets the sequence-number error. With last=255, 0 equals
				// (255+1)&0xFF and is accepted, while 254 equals (255-1)&0xFF and is treated as a
				// duplicate.
				int receivedSequence = ((EibNetTunnellingRequest)p.body).connHdr.sequenceCounter;
				if (conn2.lastReceivedSequence < 0) {
					conn2.lastReceivedSequence = receivedSequence;
				} else {
					if (receivedSequence == conn2.lastReceivedSequence) {
						//ACK but not processed!
						conn2 = null;
					} else if (receivedSequence == ((conn2.lastReceivedSequence + 1) & 0xFF)) {
						//ACK and processed!
						conn2.lastReceivedSequence = receivedSequence;
					} else if (receivedSequence == ((conn2.lastReceivedSequence - 1) & 0xFF)) {
						//ACK but not processed!
						conn2 = null;
					} else {
						//Not ACK and not processed!
						conn2 = null;
						res5.connHdr.status = EibNetPayloadAck.E_SEQUENCE_NUMBER;
					}
				}
			} else {
				res5.connHdr.status = EibNetPayloadAck.E_CONNECTION_ID;
				dst = pkt.getSocketAddress();
			}
			payload = (EibNetPayload)EibNetPayload.def.getPayload();
			payload.serviceID = EibNetPayload.SID_TUNNELLING_ACK;
			payload.setBody(res5);
			// Duplicate, out-of-sequence and unknown-channel requests only get the ack.
			if (conn2 == null) {
				send(payload, skt, dst);
				payload.release();
				break;
			}
			
			// The cEMI is delivered before the ack is sent, so the ack waits for the handler to
			// return.
			CEmiPayload result = conn2.onTunnel(((EibNetTunnellingRequest)p.body).cEmi);
			send(payload, skt, dst);
			payload.release();
			// A non-null result would go out as a new tunnelling request through the connection's
			// send queue.
			if (result == null) break;
			EibNetTunnellingRequest res6 = (EibNetTunnellingRequest)EibNetTunnellingRequest.def.getPayload();
			res6.cEmi = result;
			try {
				conn2.send(conn2.conn, res6);
			} catch (IOException ex) {
				log.debug("Cannot send result for TunnelingRequest!", ex);
			}
			break;
		case EibNetPayload.SID_TUNNELLING_ACK:
		case EibNetPayload.SID_DEVICE_CONFIGURATION_ACK:
			// Acks for this server's own queued requests refresh receivedTime and let the
			// connection drop its queue head if the sequence matches. Acks for unknown channels
			// are ignored.
			Connection conn_a = connections.get(((EibNetPayloadAck)p.body).connHdr.channelID);
			if (conn_a == null) break;
			conn_a.receivedTime = now;
			conn_a.onAck((EibNetPayloadAck)p.body);
			break;
			
		case EibNetPayload.SID_DEVICE_CONFIGURATION_REQUEST:
			// Same ack and sequence rules as tunnelling, except that here the ack is sent before
			// the request is processed.
			EibNetDeviceConfigurationRequest req = (EibNetDeviceConfigurationRequest)p.body;
			Connection conn3 = connections.get(req.connHdr.channelID);
			EibNetDeviceConfigurationAck res7 = (EibNetDeviceConfigurationAck)EibNetDeviceConfigurationAck.def.getPayload();
			res7.connHdr.channelID = req.connHdr.channelID;
			res7.connHdr.sequenceCounter = req.connHdr.sequenceCounter;
			dst = null;
			if (conn3 != null) {
				conn3.receivedTime = now;
				res7.connHdr.status = EibNetPayloadAck.E_NO_ERROR;
				dst = conn3.dataAddr;
				
				int receivedSequence = req.connHdr.sequenceCounter;
				if (conn3.lastReceivedSequence < 0) {
					conn3.lastReceivedSequence = receivedSequence;
				} else {
					if (receivedSequence == conn3.lastReceivedSequence) {
						//ACK but not processed!
						conn3 = null;
					} else if (receivedSequence == ((conn3.lastReceivedSequence + 1) & 0xFF)) {
						//ACK and processed!
						conn3.lastReceivedSequence = receivedSequence;
					} else if (receivedSequence == ((conn3.lastReceivedSequence - 1) & 0xFF)) {
						//ACK but not processed!
						conn3 = null;
					} else {
						//Not ACK and not processed!
						conn3 = null;
						res7.connHdr.status = EibNetPayloadAck.E_SEQUENCE_NUMBER;
					} 
				}
			} else {
				res7.connHdr.status = EibNetPayloadAck.E_CONNECTION_ID;
				dst = pkt.getSocketAddress();
			}
			payload = (EibNetPayload)EibNetPayload.def.getPayload();
			payload.serviceID = EibNetPayload.SID_DEVICE_CONFIGURATION_ACK;
			payload.setBody(res7);
			send(payload, skt, dst);
			payload.release();
			if (conn3 == null) break;
			
			result = conn3.onConfiguration(req.cEmi);
			// A null result, from a non-management connection or an unsupported message code,
			// becomes an unspecified-error confirmation, so every processed request gets an
			// answer.
			if (result == null) result = M_Prop.makeErrCon(req.cEmi, M_Prop.E_UnspecifiedError);
			
			// The confirmation goes out as a new device-configuration request on the connection's
			// queue and is resent until the client acks it.
			EibNetDeviceConfigurationRequest req2 = (EibNetDeviceConfigurationRequest)EibNetDeviceConfigurationRequest.def.getPayload();
			req2.cEmi = result;
			try {
				conn3.send(conn3.conn, req2);
			} catch (IOException ex) {
				log.debug("Cannot send result for DeviceConfigurationRequest!", ex);
			}
			break;
		// Routing messages are only logged; no reply is sent.
		case EibNetPayload.SID_ROUTING_INDICATION:
		case EibNetPayload.SID_ROUTING_LOST_MESSAGE:
			if (log.isDebugEnabled()) log.debug("Received ROUTING service message: " + p.toString());
			log.warn("Routing service is not supported! THIS IS NOT A BUG! Client on " + pkt.getAddress() + " isn't following KNXnew/IP specification!");
			break;
		}
		// Early breaks in the switch still reach this release; only a parse failure returns before
		// it.
		p.release();
	}
	
	/**
	 * 3*60*1000 = 180000 ms, three minutes.
	 */
	private static final long CONNECTION_TIMEOUT = 3*60*1000;
	/**
	 * Runs on every receive timeout of each socket thread, so ticks arrive every 500 ms from the
	 * discoverer and every second from each endpoint. Under the connections lock it asks each
	 * connection to resend its queue head. It then closes channels that have been silent longer
	 * than CONNECTION_TIMEOUT or have more than ten retransmits, sending each a disconnect and
	 * calling its endpoint's onClose.
	 */
	private void masterIdle() {
		long now = System.currentTimeMillis();
		synchronized(connections) {
			Iterator<Connection> iter = connections.values().iterator();
			while (iter.hasNext()) {
				Connection conn2 =iter.next();
				// null means no new request: send only resends the queue head, and only if at
				// least a second has passed since the last send.
				try { conn2.send(conn2.conn, null); } catch (IOException ioe) {
					log.debug("Error on connection.send method!", ioe);
				}
				if (
					(now - conn2.receivedTime > CONNECTION_TIMEOUT) || 
					(conn2.retransmits > 10)
				) {
					if (log.isDebugEnabled()) {
						boolean timeout = (now - conn2.receivedTime > CONNECTION_TIMEOUT);
						boolean retransmits = (conn2.retransmits > 10);
						log.debug("Close connection by timeout="+timeout+ " retransmits=" +retransmits);
					}
					// Removal goes through the iterator so the iteration stays valid.
					iter.remove();
					conn2.sendDisconnect();
					conn2.endpSrv.endp.onClose(conn2.conn);	
				}
			}
		}		
	}
	
	/**
	 * One UDP socket and daemon thread per registered control endpoint. The thread opens the
	 * socket on the endpoint's port and passes each datagram to the shared dispatcher with itself
	 * as context. It runs masterIdle on each one-second receive timeout. thread is non-null while
	 * running and is cleared when the loop ends, including when the socket cannot be opened.
	 */
	private class EndpServer implements Runnable {
		EibNetCtrlEndpServer endp;
		int port;
		/**
		 * Opened by run and closed by stop or at loop end. It stays null until the thread has
		 * bound it, and sends through a null socket return false.
		 */
		DatagramSocket skt = null;
		Thread thread = null;
		
		EndpServer(EibNetCtrlEndpServer endp, int port) {
			this.endp = endp;
			this.port = port;
		}
		
		void processPacket(DatagramPacket pkt) {
			EibNetServerImpl.this.processPacket(skt, pkt, this);
		}
		
		void onIdle() {
			EibNetServerImpl.this.masterIdle();
		}
		
		/**
		 * Ignored while a thread exists. The thread reference is set under the lock before the
		 * thread starts, so a concurrent start cannot spawn a second one.
		 */
		synchronized void start() {
			if (thread != null) return;
			thread = new Thread(this, "EibNetEndpSrv");
			thread.setDaemon(true);
			thread.start();
		}
		
		@SuppressWarnings("synthetic-access")
		synchronized void stop() {
			if (thread == null) return;
			synchronized(connections) {
				Iterator<Connection> iter = connections.values().iterator();
				while (iter.hasNext()) {
					Connection conn2 = iter.next();
					if (conn2.endpSrv == this) {
						log.debug("Stop connection because connection EnpointServer goes down!");
						iter.remove();
						conn2.sendDisconnect();
						conn2.endpSrv.endp.onClose(conn2.conn);
					}
				}
			}
			
			thread.interrupt();
			if (skt != null) skt.close();
		}
		
		synchronized boolean isStarted() {
			return thread != null;
		}
		
		@Override
		public void run() {
			// The socket is set up under the object lock, which stop also needs. On failure thread
			// is cleared so a later start can retry.
			synchronized(this) {
				try {
					skt = new DatagramSocket(port);
					skt.setReuseAddress(true);
					// The one-second timeout turns the blocking receive into a periodic tick for
					// masterIdle.
					skt.setSoTimeout(1000);
				} catch (IOException ex) {
					ex.printStackTrace();
					if (skt != null) skt.close();
					thread = null;
					return;
				}
			}
			
			// Packets are processed synchronously on this thread, so one buffer is reused for
			// every receive.
			DatagramPacket pkt = new DatagramPacket(new byte[1500], 1500);
			// The interrupt flag is checked between receives, at least once per second because of
			// the timeout. A closed socket instead ends the loop through SocketException.
			while(!thread.isInterrupted()) try {
				skt.receive(pkt);
				if (log.isDebugEnabled()) log.debug("EndpServer: Received Packet = " + dumpPkt(pkt));
				processPacket(pkt);
			} catch (SocketTimeoutException ste) {
				onIdle();
			} catch (SocketException se) {
				//skt is closed!
				break;
			} catch (IOException ex) {
				break;
			} catch (Throwable th) {
				// Any other failure thrown from dispatch is logged and the loop keeps receiving.
				log.error("Unhandled exception on packet processing: " + th.getMessage(), th);
			}
			
			synchronized(this) {
				skt.close();
				thread = null;
			}
		}
		
		transient DIBPayload hardwareDIB = null;
		/**
		 * Creates the device-information DIB once under the lock, then overwrites its fields from
		 * the endpoint on every call so answers show current values. Device status becomes a flag:
		 * any non-zero status counts as set.
		 */
		protected DIBPayload getHardwareDIB() {
			synchronized(this) {
				if (hardwareDIB == null) {
					hardwareDIB = (DIBPayload)DIBPayload.def.getPayload();
					hardwareDIB.descriptionTypeCode = DIBPayload.DTC_DEVICE_INFO;
					hardwareDIB.dib = (DIBDevice)DIBDevice.def.getPayload();
				}
			}
			DIBDevice dib = (DIBDevice)hardwareDIB.dib;
			dib.setKnxMedium(endp.getKnxMedium());
			dib.setDeviceStatus(endp.getDeviceStatus() != 0);
			dib.setEibPhysicalAddress(endp.getEibPhysicalAddress());
			dib.setProjectInstallationId(endp.getProjectInstallationId());
			dib.setEibNetDeviceSerialNumber(endp.getEibNetDeviceSerialNumber());
			dib.setEibNetDeviceRoutingMulticastAddress(endp.getEibNetDeviceRoutingMulticastAddress());
			dib.setEibNetDeviceMacMulticastAddress(endp.getEibNetDeviceMacMulticastAddress());
			dib.setDeviceFriendlyName(endp.getDeviceFriendlyName());
			
			return hardwareDIB;
		}
		
		transient DIBPayload serviceDIB = null;
		/**
		 * Creates the supported-service-families DIB once. On each call it adds core at version 1
		 * and the other three families at the versions the endpoint reports.
		 */
		protected DIBPayload getServiceDIB() {
			synchronized(this) {
				if (serviceDIB == null) {
					serviceDIB = (DIBPayload)DIBPayload.def.getPayload();
					serviceDIB.descriptionTypeCode = DIBPayload.DTC_SUPP_SVC_FAMILIES;
					serviceDIB.dib = (DIBService)DIBService.def.getPayload();
				}
			}
			DIBService dib = (DIBService)serviceDIB.dib;
			dib.addService(DIBService.SID_Core, 1);
			dib.addService(DIBService.SID_DeviceManagement, endp.getServiceVersion(DIBService.SID_DeviceManagement));
			dib.addService(DIBService.SID_Tunneling, endp.getServiceVersion(DIBService.SID_Tunneling));
			dib.addService(DIBService.SID_Routing, endp.getServiceVersion(DIBService.SID_Routing));
			return serviceDIB;
		}
	}
	
	//////////////////////////////////////////////////////////////
	// Discoverer Threads
	//////////////////////////////////////////////////////////////
	
	private class Discoverer implements Runnable {
		Thread thread = null;
		/**
		 * Bound to EibNet.EIBNET_PORT. Connection also sends data and disconnect messages through
		 * this socket.
		 */
		DatagramSocket skt = null;
		
		@SuppressWarnings("synthetic-access")
		Discoverer() { }
		
		/**
		 * Same pattern as EndpServer.start: does nothing while a thread exists.
		 */
		@SuppressWarnings("synthetic-access")
		synchronized void start() {
			if (thread != null) return;
			log.debug("Discoverer.start() is called!");
			thread = new Thread(this, "EibNetDscvrr");
			thread.setDaemon(true);
			thread.start();
		}
		
		/**
		 * Only interrupts the thread. The loop notices within its 500 ms receive timeout, then
		 * leaves the multicast group, closes the socket and clears thread.
		 */
		@SuppressWarnings("synthetic-access")
		synchronized void stop() {
			if (thread == null) return;
			log.debug("Discoverer.stop() is called!");
			thread.interrupt();
		}
		
		/**
		 * Builds one search response that advertises the given IPv4 address with the endpoint's
		 * port and its current DIBs. It sends the response from the discovery socket to the
		 * requester, then unhooks the DIBs before releasing the pooled payload.
		 */
		@SuppressWarnings("synthetic-access")
		void sendResponse(SocketAddress clientAddr, HPAI clientHpai, EndpServer ep, Inet4Address ip) {
			EibNetSearchResponse res = (EibNetSearchResponse)EibNetSearchResponse.def.getPayload();
			if (res.hpai == null) res.hpai = new HPAI();
			res.hpai.setHostProtocol(HPAI.HPC_IPV4_UDP, ip, ep.port);
			res.hardwareDib = ep.getHardwareDIB();
			res.serviceDib = ep.getServiceDIB();
			res.manufacturerDib = null;
			EibNetPayload payload = (EibNetPayload)EibNetPayload.def.getPayload();
			payload.serviceID = EibNetPayload.SID_SEARCH_RESPONSE;
			payload.setBody(res);
			send(payload, skt, clientAddr);
			res.hardwareDib = null; 
			res.serviceDib = null; 
			res.manufacturerDib = null;
			payload.release();
		}
		
		/**
		 * Sends one response per pair of started endpoint and IPv4 address on each up,
		 * non-loopback interface; two started endpoints on a host with two IPv4 addresses produce
		 * four datagrams. Endpoints come from a snapshot copied under the registry lock.
		 * Interfaces whose state cannot be read are skipped. If interface enumeration throws, the
		 * whole search is abandoned.
		 */
		@SuppressWarnings("synthetic-access")
		void sendResponse(SocketAddress clientAddr, HPAI clientHpai) {
			Iterator<EndpServer> epIter;
			synchronized(registry) { epIter = new ArrayList<EndpServer>(registry.values()).iterator(); }
			while (epIter.hasNext()) {
				EndpServer ep = epIter.next();
				if (!ep.isStarted()) continue;
				
				Enumeration<PortableNetworkInterface> niIter = null;
				try { niIter = PortableNetworkInterface.getNetworkInterfaces(); }
				catch (SocketException ex) { ex.printStackTrace(); return; }
				while (niIter != null && niIter.hasMoreElements()) {
					PortableNetworkInterface nic = niIter.nextElement();
					try { if (nic.isLoopback() || !nic.isUp()) continue;} catch (SocketException ex) { continue; }
					
					Enumeration<InetAddress> ipIter = nic.getInetAddresses();
					while (ipIter.hasMoreElements()) {
						InetAddress ip = ipIter.nextElement();
						if (!(ip instanceof Inet4Address)) continue;
						sendResponse(clientAddr, clientHpai, ep, (Inet4Address)ip);
					}
				}
			}
		}
		
		/**
		 * Discovery traffic is dispatched with no endpoint, which makes description and connect
		 * handling choose among the registered endpoints.
		 */
		@SuppressWarnings("synthetic-access")
		void processPacket(DatagramPacket pkt) {
			EibNetServerImpl.this.processPacket(skt, pkt, null);
		}
		
		@SuppressWarnings("synthetic-access")
		void onIdle() {
			EibNetServerImpl.this.masterIdle();
		}
		
		/**
		 * Under the lock, opens an unbound multicast socket, enables broadcast and binds it to the
		 * fixed port on all addresses. It then sets a 500 ms timeout and joins the multicast
		 * group. Any IOException ends the thread with thread cleared. The receive loop mirrors
		 * EndpServer.run, and on exit it leaves the group, ignoring errors, before closing the
		 * socket.
		 */
		@Override
		@SuppressWarnings("synthetic-access")
		public void run() {
			log.debug("Discoverer: Enter Thread!");
			synchronized(this) {
				try {
					skt = new MulticastSocket(null);
					skt.setBroadcast(true);
					skt.bind(new InetSocketAddress(EibNet.EIBNET_PORT));
			        skt.setSoTimeout(500);
			        if (skt instanceof MulticastSocket) {
			        	InetAddress mgrp = InetAddress.getByAddress(EibNetServer.EIBNET_MULTICAST_GROUP);
			        	((MulticastSocket)skt).joinGroup(mgrp);
			        }
				} catch (IOException ex) {
					log.error("Discoverer: Unable to create UDP socket!", ex);
					if (skt != null) skt.close();
					thread = null;
					log.debug("Discoverer: Exit Thread!");
					return;
				}
			}
			
			if (!skt.isBound()) {
				log.error("Discoverer: Socket is not Bounded! Exit Thread!");
				return;
			}
			log.debug("Discoverer: Socket is created! Enter in 'receive' loop!");
			
			DatagramPacket pkt = new DatagramPacket(new byte[1500], 1500);
			while(!thread.isInterrupted()) try {
				skt.receive(pkt);
				if (log.isDebugEnabled()) log.debug("Discoverer: Received Packet= " + dumpPkt(pkt));
				processPacket(pkt);
			} catch (SocketTimeoutException ste) {
				onIdle();
			} catch (SocketException se) {
				//skt is closed!
				log.debug("Discoverer: skt.receive() throws Socket exception!", se);
				break;
			} catch (IOException ex) {
				log.debug("Discoverer: skt.receive() throws IO exception!", ex);
				break;
			} catch (Throwable th) {
				log.error("Unhandled exception on packet processing: " + th.getMessage(), th);
			}
			
			if (skt instanceof MulticastSocket) try {
	        	InetAddress mgrp = InetAddress.getByAddress(EibNetServer.EIBNET_MULTICAST_GROUP);
	        	((MulticastSocket)skt).leaveGroup(mgrp);
			} catch (Exception ex) { }
			
			synchronized(this) {
				skt.close();
				thread = null;
			}
			log.debug("Discoverer: Exit Thread!");
		}
	}
	
	
	/**
	 * Server-side state of one accepted channel, and the EibNetSender the application sends
	 * through. Outgoing requests wait in sendQueue and only the head is in flight. The head gets
	 * the next sequence number when first sent, is resent at most once per second by masterIdle,
	 * and is removed when an ack with its sequence arrives. Incoming tunnelling and configuration
	 * requests are routed to the wrapped connection by its type.
	 */
	private class Connection implements EibNetSender {
		EibNetConnection conn;	
		int channelID = 0;
		EndpServer endpSrv = null;
		SocketAddress ctrlAddr = null;
		SocketAddress dataAddr = null;
		/**
		 * Cached after the first socket or interface lookup. Once set it is returned even if
		 * natAddress changes later.
		 */
		Inet4Address localDataAddr = null;
		/**
		 * Next outgoing sequence counter; it wraps from 255 to 0.
		 */
		int sequence = 0;
		/**
		 * -1 until the first incoming request on this channel sets the baseline.
		 */
		int lastReceivedSequence = -1;
		LinkedList<EibNetPayloadRequest> sendQueue = new LinkedList<EibNetPayloadRequest>();
		/**
		 * Time of the last successful transmission of the queue head, used to space resends one
		 * second apart.
		 */
		long sendTime = -1;
		/**
		 * Last time anything arrived for this channel; set by connect, heartbeats, requests and
		 * acks.
		 */
		long receivedTime = -1;
		/**
		 * Counts resends of the current head and resets when a new head gets its sequence number.
		 * More than ten resends makes masterIdle close the channel.
		 */
		int retransmits = 0;
		boolean isNat = false;
		
		Connection(EibNetConnection conn, int channelID, EndpServer endpSrv) {
			this.conn = conn;
			this.channelID = channelID;
			this.endpSrv = endpSrv;
			// From here on, application sends on conn go through this queue.
			this.conn.setSender(this);
		}
		
		/**
		 * Returns the current counter and advances it modulo 256. At 255 it returns 255, the
		 * counter reaches 256, exceeds 0xFF and resets to 0.
		 */
		int getNextSequence() {
			int res = sequence++;
			if (sequence > 0xFF) sequence = 0;
			return res;
		}
		
		public String toString() {
			StringBuilder sb = new StringBuilder("Conn[ channelID="); sb.append(channelID);
			sb.append(" ctrlAddr="); sb.append(ctrlAddr);
			sb.append(" dataAddr="); sb.append(dataAddr);
			sb.append(" locDataAddr="); sb.append(getLocalDataAddress());
			sb.append(" isNAT="); sb.append(isNat);
			sb.append(" ]");
			return sb.toString();
		}
		
		/**
		 * Picks the IPv4 address to advertise. The order is the cached value, then natAddress,
		 * then the endpoint socket's bound address if it is a specific IPv4 address. Failing
		 * those, it takes the first IPv4 address of the first up, non-loopback, non-virtual
		 * interface that has one. Socket and interface results are cached, while natAddress is
		 * not. Returns null if nothing qualifies or enumeration throws.
		 */
		@SuppressWarnings("synthetic-access")
		InetAddress getLocalDataAddress() {
			if (localDataAddr != null) return localDataAddr;
			if (natAddress != null) return natAddress;
			
			InetAddress res = null;
			// EndpServer opens its socket with a port only, which binds the wildcard address, so
			// that case falls through to the interface scan.
			if (endpSrv.skt != null) {
				res = endpSrv.skt.getLocalAddress();
				if (res != null && !res.isAnyLocalAddress()) {
					if (res instanceof Inet4Address) {
						return localDataAddr = (Inet4Address)res;
					} else {
						if (log.isInfoEnabled()) log.info("EndpSrv.Socket is binded to IPv6 or Wildcard address "+res+" and cannot be transformed to IPv4! We will get IPv4 address of Inet interface!");
					}
				}
			}
			try {
				Enumeration<PortableNetworkInterface> iter = PortableNetworkInterface.getNetworkInterfaces();
				while (iter.hasMoreElements()) {
					PortableNetworkInterface pni = iter.nextElement();
					if (!pni.isUp()) continue;
					if (pni.isLoopback() || pni.isVirtual()) continue;
					Enumeration<InetAddress> addrs = pni.getInetAddresses();
					while (addrs.hasMoreElements()) {
						InetAddress addr = addrs.nextElement();
						if (addr instanceof Inet4Address) { localDataAddr = (Inet4Address)addr; break; }
					}
					if (localDataAddr != null) break;
				}
			} catch (SocketException ex) {
				ex.printStackTrace();
			}
			return localDataAddr;
		}
		
		/**
		 * Handles property read and write requests on management connections. It decodes the
		 * interface object type, property ID and start index from the M_Prop body. Start index 0
		 * asks for the element count. Otherwise it reads or writes getNumberOfElements elements of
		 * propDef.getSize() bytes each, starting at that index. It returns a confirmation carrying
		 * the read bytes, or no data for writes.
		 */
		CEmiPayload onConfiguration(CEmiPayload req) {
			if (!(conn instanceof EibNetConnectionMgmt)) return null;		
			boolean read = true;
			switch (req.emi) {
			case CEmiPayload.EMI_M_PropRead_req:
				read = true; break;
			case CEmiPayload.EMI_M_PropWrite_req:
				read = false; break;
			default: 
				log.error("onConfiguration: case " + req + " Not Implemented Yet!"); return null; 
			}
			
			EibNetConnectionMgmt mgmt = (EibNetConnectionMgmt)conn;
			M_Prop prop = (M_Prop)req.data;
			int iot = prop.getInterfaceObjectType();
			int pid = prop.getPropertyID();
			int index = prop.getStartIndex();
			// Property 1 with a single element is redirected: the start index becomes the property
			// ID and element 1 is used. For example, PID 1 with start index 11 and one element
			// becomes PID 11 at index 1.
			if (pid == 1 && prop.getNumberOfElements() == 1) { pid = prop.getStartIndex(); index = 1; }
			
			PropTypeDef propDef = mgmt.getPropTypeDef(pid);
			if (propDef == null) {			
				log.warn("onConfiguration: requested unknown IOT=" + toHexDec(iot) + ", PID=" + toHexDec(pid) + ", read=" + read);
				return M_Prop.makeErrCon(req, M_Prop.E_UnspecifiedError);
			}
			if (index == 0) {
				if (!read) {
					log.warn("onConfiguration: 'number of elements' is read/only! IOT=" + toHexDec(iot) + ", PID=" + toHexDec(pid) + ", read=" + read);
					return M_Prop.makeErrCon(req, M_Prop.E_ReadOnly);
				}
				if (prop.getNumberOfElements() != 1) {
					log.warn("onConfiguration: Invalid request! This must be 1! IOT=" + toHexDec(iot) + ", PID=" + toHexDec(pid) + ", read=" + read);
					return M_Prop.makeErrCon(req, M_Prop.E_PropIndexRangeError);
				}
				int size = mgmt.getPropArraySize(pid);				
				// The count goes out as two big-endian bytes; a size of 300 gives 0x01 then 0x2C.
				return M_Prop.makeCon(req, new byte[]{ (byte)((size >> 8) & 0xFF), (byte)(size & 0xFF) });
			}
			byte data[] = prop.data;
			if (read) {
				// Reads get a buffer of element count × element size, so three 2-byte elements
				// need 6 bytes. Writes must supply at least that many bytes.
				data = new byte[propDef.getSize() * prop.getNumberOfElements()];
			} else if (data == null || data.length < propDef.getSize() * prop.getNumberOfElements()) {
				log.warn("onConfiguration: data length does not match number of elements! IOT=" + toHexDec(iot) + ", PID=" + toHexDec(pid) + ", read=" + read);
				return M_Prop.makeErrCon(req, M_Prop.E_UnspecifiedError);
			}
			int byteoffset = 0;
			Object value = null;
			// A write stops at the first element setProp rejects. Elements before it stay written
			// while the client gets a read-only error.
			for (int idx = 0; idx < prop.getNumberOfElements(); idx++) {
				if (read) {
					value = mgmt.getProp(pid, index+idx);
					if (value == null) {
						log.error("getProp( IOT=" + toHexDec(iot) + ", PID=" + toHexDec(pid) + " idx=" + (index+idx) +" )= NULL -> Not Implemented in Upper Layer!");
					} else {
						log.info("getProp( IOT=" + toHexDec(iot) + ", PID=" + toHexDec(pid) + " idx=" + (index+idx) +" )=" + value);
					}
					// A null value from getProp is logged and still passed to toBytes.
					propDef.toBytes(value, data, byteoffset);
				} else {
					value = propDef.fromBytes(data, byteoffset);
					if (!mgmt.setProp(pid, index+idx, value)) {
						log.warn("setProp( IOT=" + toHexDec(iot) + ", PID=" + toHexDec(pid) + " idx=" + (index+idx) +" value=" + value + " ) FAILS!!!");
						return M_Prop.makeErrCon(req, M_Prop.E_ReadOnly);
					} else {
						log.info("setProp( IOT=" + toHexDec(iot) + ", PID=" + toHexDec(pid) + " idx=" + (index+idx) +" value=" + value + " ) DONE!");
					}
				}
				byteoffset += propDef.getSize();
			}
			if (read) return M_Prop.makeCon(req, data);
			else return M_Prop.makeCon(req, null);
		}
		
		/**
		 * Passes the cEMI to tunnel connections and drops it for other types. It returns null in
		 * every case, so the dispatcher sends only the ack.
		 */
		CEmiPayload onTunnel(CEmiPayload req) {
			if (conn instanceof EibNetConnectionTunnel) {
				((EibNetConnectionTunnel)conn).onTunnel(req);
			}
			return null;
		}
		
		/**
		 * Builds a disconnect request for this channel that advertises this side's control
		 * endpoint, with a null address and port 0 for NAT clients. It sends the request to
		 * ctrlAddr from both the discovery socket and the endpoint socket; a send through a null
		 * socket just returns false.
		 */
		void sendDisconnect() {
			EibNetDisconnectRequest disc = (EibNetDisconnectRequest)EibNetDisconnectRequest.def.getPayload();
			disc.channelID = channelID;
			if (disc.controlEndpoint == null) disc.controlEndpoint = new HPAI();
			if (isNat) disc.controlEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, null, 0);
			else disc.controlEndpoint.setHostProtocol(HPAI.HPC_IPV4_UDP, getLocalDataAddress(), endpSrv.port);
			
			EibNetPayload payload = (EibNetPayload)EibNetPayload.def.getPayload();
			payload.serviceID = EibNetPayload.SID_DISCONNECT_REQUEST;
			payload.setBody(disc);
			EibNetServerImpl.this.send(payload, discoverer.skt, ctrlAddr);
			EibNetServerImpl.this.send(payload, endpSrv.skt, ctrlAddr);
			payload.release();
		}
		
		/**
		 * Synchronized with onAck on this connection. A new request is stamped with this channel,
		 * sequence -1 and status 0 and added at the tail, then the head is handled; null only
		 * retries the head. A head at -1 has never been sent, so it gets the next sequence number
		 * and retransmits resets. A sent head is resent only after 1000 ms, counting a retransmit.
		 * If the head went out at t=0, a tick at t=500 does nothing and one at t=1200 resends it
		 * with retransmits 1.
		 */
		@SuppressWarnings("synthetic-access")
		@Override
		public synchronized void send(EibNetConnection connection,
				EibNetPayloadRequest request) throws IOException 
		{
			if (request != null) {
				request.connHdr.channelID = channelID;
				request.connHdr.sequenceCounter = -1;
				request.connHdr.status = 0;
				sendQueue.addLast(request);
				request = sendQueue.getFirst();
			} else {
				if (sendQueue.isEmpty()) return;
				request = sendQueue.getFirst();
			}
			long now = System.currentTimeMillis();
			if (request.connHdr.sequenceCounter >= 0) {
				if (now - sendTime < 1000) return;
				retransmits++;
			} else {
				request.connHdr.sequenceCounter = getNextSequence();
				retransmits = 0;
			}
			
			EibNetPayload payload = (EibNetPayload)EibNetPayload.def.getPayload();
			payload.setBody(request);
			payload.serviceID = request.getRequestSID();
			
			// Sends through both sockets, as sendDisconnect does. sendTime is updated if either
			// send succeeds, so the resend timer only starts after a real transmission.
			if (EibNetServerImpl.this.send(payload, endpSrv.skt, dataAddr))
				sendTime = now;
			if (EibNetServerImpl.this.send(payload, discoverer.skt, dataAddr))
				sendTime = now;
		}
		
		/**
		 * Only an ack whose sequence counter equals the in-flight head's pops the queue; other
		 * acks are ignored. An error status is logged but still counts as delivery. The next
		 * queued request is sent at once instead of waiting for masterIdle.
		 */
		synchronized void onAck(EibNetPayloadAck ack) {
			EibNetPayloadRequest request = sendQueue.isEmpty() ? null : sendQueue.getFirst();
			if (request == null) return;
			
			if (ack.connHdr.sequenceCounter == request.connHdr.sequenceCounter) {
				if (ack.connHdr.status != 0) {
					log.error("Received Ack packet with error: " + ack);
				} 
				sendQueue.removeFirst();
				try { send(conn, null); }
				catch (IOException ioe) { 
					log.debug("Cannot send next packet in queue!", ioe);
				}
			}
		}
	}
	
	
	
	/**
	 * Formats the source address, port, length and hex dump of only the received bytes, for debug
	 * logs.
	 */
	private static String dumpPkt(DatagramPacket pkt) {
		StringBuilder res = new StringBuilder("Pkt[ addr=");
		res.append(pkt.getAddress()); res.append(":"); res.append(pkt.getPort());
		res.append(" len="); res.append(pkt.getLength());
		res.append(" data="); res.append(Util.toHexString(pkt.getData(), pkt.getOffset(), pkt.getLength()));
		res.append(" ]");
		return res.toString();
	}
	
	/**
	 * Formats an int as hex and decimal; 26 gives 0x1a(26).
	 */
	private static String toHexDec(int i) {
		StringBuilder sb = new StringBuilder("0x");
		sb.append(Integer.toHexString(i)).append("(").append(i).append(")");
		return sb.toString();
	}
}
