package com.welrator.eibnet.spi;

import com.welrator.eibbus.EibAddr;
import com.welrator.eibnet.EibNet;
import com.welrator.eibnet.EibNetConnection;
import com.welrator.eibnet.EibNetCtrlEndpServer;
import com.welrator.util.HwI;

import java.net.SocketAddress;

/**
 * Implementation of some EibNetCtrlEndpServer methods with default values. This
 * is the base class of an implementation and it also include the mandatory
 * functions, which are not implemented.
 */
public abstract class EibNetCtrlEndpServerImpl implements EibNetCtrlEndpServer {

	/**
	 * Stays null until onRegister and is reset to null by onUnregister, so callers must handle an
	 * unregistered server.
	 */
	protected EibNet eibnet = null;
	protected String name = "";

	public EibNetCtrlEndpServerImpl(String name) {
		this.name = name;
	}

	public void onRegister(EibNet eibnet) {
		this.eibnet = eibnet;
	}

	public void onUnregister(EibNet eibnet) {
		this.eibnet = null;
	}

	public EibNet getEibNet() {
		return eibnet;
	}

	public int getKnxMedium() {
		return DIBDevice.KNXMEDIUM_TP1;
	}

	public int getDeviceStatus() {
		return 0;
	}

	abstract public EibAddr getEibPhysicalAddress();

	public int getProjectInstallationId() {
		return 0;
	}

	public byte[] getEibNetDeviceSerialNumber() {
		// A new array on each call, so callers may change it without affecting later calls.
		return new byte[] { 0x12,0x34,0x56,0x78,-102,-68 };
	}

	public byte[] getEibNetDeviceRoutingMulticastAddress() {
		return EibNet.EIBNET_MULTICAST_GROUP;
	}

	/**
	 * Static, so the first MAC found is shared by every server instance for the life of the class.
	 */
	static private byte[] macCache = null;

	public byte[] getEibNetDeviceMacMulticastAddress() {

		// Looked up only once; a null from HwI is replaced by the fixed bytes, so this never
		// returns null.
		if (macCache == null) {

			// use HwI to get the real MAC
			macCache = HwI.getMac("eth0");

			// just use a fixed one
			if (macCache == null)
				macCache = new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55,
						(byte) 0x66 };
		}

		return macCache;
	}

	public int getManufacturerID() {
		return 0;
	}

	public byte[] getManufacturerData() {
		return null;
	}

	public String getDeviceFriendlyName() {
		return name;
	}

	abstract public int getServiceVersion(int family);

	abstract public EibNetConnection onAccept(SocketAddress remote,
			int connType, EibNetConnectRequest req);

	public void onClose(EibNetConnection conn) {
	}
}
