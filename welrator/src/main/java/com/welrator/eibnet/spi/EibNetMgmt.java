/*
 * Answers cEMI property read and write requests aimed at the KNXnet/IP parameter object.
 * onConfiguration unpacks the M_Prop from a request, asks getPropTypeDef for the element type,
 * getPropArraySize for the array length and getProp for each value, then packs the bytes into a
 * confirmation built by M_Prop. Some values are fixed here; others, such as the friendly name, MAC
 * address and individual address, come from abstract hooks that a subclass supplies. Writes go
 * through setProp, which refuses every value, so any write that reaches an element ends in an
 * error confirmation.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.spi.Util;
import com.welrator.eibbus.spi.emi.CEmiPayload;
import com.welrator.eibbus.spi.emi.M_Prop;
import com.welrator.eibbus.spi.emi.PropTypeDef;
import com.welrator.eibnet.EibNet;
import com.welrator.logger.LoggerOld;

/**
 * EibNet/IP Management Tasks.
 */
public abstract class EibNetMgmt {

	protected static final LoggerOld log = LoggerOld.getLogger(EibNetMgmt.class);

	/**
	 * property IDs of the KNXnet/IP parameter object
	 */
	public static final int PID_PROJECT_INSTALLATION_ID = 0x33;
	public static final int PID_KNX_INDIVIDUAL_ADDRESS = 0x34;
	public static final int PID_ADDITIONAL_INDIVIDUAL_ADDRESSES = 0x35;
	public static final int PID_CURRENT_IP_ASSIGNMENT_METHOD = 0x36;
	public static final int PID_IP_ASSIGNMENT_METHOD = 0x37;
	public static final int PID_IP_CAPABILITIES = 0x38;
	public static final int PID_CURRENT_IP_ADDRESS = 0x39;
	public static final int PID_CURRENT_SUBNET_MASK = 0x3A;
	public static final int PID_CURRENT_DEFAULT_GATEWAY = 0x3B;
	public static final int PID_IP_ADDRESS = 0x3C;
	public static final int PID_SUBNET_MASK = 0x3D;
	public static final int PID_DEFAULT_GATEWAY = 0x3E;
	public static final int PID_DHCP_BOOTP_SERVER = 0x3F;
	public static final int PID_MAC_ADDRESS = 0x40;
	public static final int PID_SYSTEM_SETUP_MULTICAST_ADDRESS = 0x41;
	public static final int PID_ROUTING_MULTICAST_ADDRESS = 0x42;
	public static final int PID_TTL = 0x43;
	public static final int PID_EIBNETIP_DEVICE_CAPABILITIES = 0x44;
	public static final int PID_EIBNETIP_DEVICE_STATE = 0x45;
	public static final int PID_EIBNETIP_ROUTING_CAPABILITIES = 0x46;
	public static final int PID_PRIORITY_FIFO_ENABLED = 0x47;
	public static final int PID_QUEUE_OVERFLOW_TO_IP = 0x48;
	public static final int PID_QUEUE_OVERFLOW_TO_KNX = 0x49;
	public static final int PID_MSG_TRANSMIT_TO_IP = 0x4A;
	public static final int PID_MSG_TRANSMIT_TO_KNX = 0x4B;
	public static final int PID_FRIENDLY_NAME = 0x4C;
	public static final int PID_ROUTING_BUSY_WAIT_TIME = 0x4E;

	/**
	 * return the property type
	 * 
	 * @param pid
	 * @return
	 */
	public PropTypeDef getPropTypeDef(int pid) {

		// check for basic data types
		switch (pid) {
		// Element type per PID; any PID not listed gets null, which onConfiguration answers with
		// E_UnspecifiedError.
		case PID_QUEUE_OVERFLOW_TO_IP:
		case PID_QUEUE_OVERFLOW_TO_KNX:
		case PID_ROUTING_BUSY_WAIT_TIME:
		case PID_KNX_INDIVIDUAL_ADDRESS:
		case PID_ADDITIONAL_INDIVIDUAL_ADDRESSES:
		case PID_PROJECT_INSTALLATION_ID:
		case PID_EIBNETIP_DEVICE_CAPABILITIES:
			return PropTypeDef.PDT_UNSIGNED_SHORT;

		case PID_CURRENT_IP_ASSIGNMENT_METHOD:
		case PID_IP_ASSIGNMENT_METHOD:
		case PID_IP_CAPABILITIES:
		case PID_TTL:
		case PID_PRIORITY_FIFO_ENABLED:
		case PID_EIBNETIP_ROUTING_CAPABILITIES:
		case PID_EIBNETIP_DEVICE_STATE:
			return PropTypeDef.PDT_UNSIGNED_BYTE;

		case PID_MSG_TRANSMIT_TO_IP:
		case PID_MSG_TRANSMIT_TO_KNX:
			return PropTypeDef.PDT_UNSIGNED_INT;

		// The friendly name is typed as single unsigned bytes because it is an array with one
		// character per element.
		case PID_FRIENDLY_NAME:
			return PropTypeDef.PDT_UNSIGNED_BYTE;

		case PID_CURRENT_IP_ADDRESS:
		case PID_CURRENT_SUBNET_MASK:
		case PID_CURRENT_DEFAULT_GATEWAY:
		case PID_IP_ADDRESS:
		case PID_SUBNET_MASK:
		case PID_DEFAULT_GATEWAY:
		case PID_SYSTEM_SETUP_MULTICAST_ADDRESS:
		case PID_ROUTING_MULTICAST_ADDRESS:
		case PID_DHCP_BOOTP_SERVER:
			return PropTypeDef.PDT_GENERIC_04;

		case PID_MAC_ADDRESS:
			return PropTypeDef.PDT_GENERIC_06;
		}

		return null;
	}

	// TODO constants for array sizes
	public static int getPropArraySize(int pid) {
		// Element count reported for an index-0 request: 30 character slots for the friendly name,
		// 0 for the additional addresses, 1 for every other listed PID, and -1 otherwise.
		switch (pid) {

		case PID_FRIENDLY_NAME:
			return 30;

		case PID_ADDITIONAL_INDIVIDUAL_ADDRESSES:
			return 0;

		case PID_IP_CAPABILITIES:
		case PID_QUEUE_OVERFLOW_TO_IP:
		case PID_QUEUE_OVERFLOW_TO_KNX:
		case PID_ROUTING_BUSY_WAIT_TIME:

		case PID_MAC_ADDRESS:
		case PID_PROJECT_INSTALLATION_ID:
		case PID_KNX_INDIVIDUAL_ADDRESS:
		case PID_EIBNETIP_DEVICE_CAPABILITIES:
		case PID_CURRENT_IP_ASSIGNMENT_METHOD:
		case PID_IP_ASSIGNMENT_METHOD:
		case PID_TTL:
		case PID_PRIORITY_FIFO_ENABLED:
		case PID_EIBNETIP_ROUTING_CAPABILITIES:
		case PID_EIBNETIP_DEVICE_STATE:
		case PID_MSG_TRANSMIT_TO_IP:
		case PID_MSG_TRANSMIT_TO_KNX:
		case PID_CURRENT_IP_ADDRESS:
		case PID_CURRENT_SUBNET_MASK:
		case PID_CURRENT_DEFAULT_GATEWAY:
		case PID_IP_ADDRESS:
		case PID_SUBNET_MASK:
		case PID_DEFAULT_GATEWAY:
		case PID_SYSTEM_SETUP_MULTICAST_ADDRESS:
		case PID_ROUTING_MULTICAST_ADDRESS:
		case PID_DHCP_BOOTP_SERVER:
			return 1;
		}

		// Not reached from onConfiguration, because every PID that getPropTypeDef types also
		// appears in the cases above.
		return -1;
	}

	/**
	 * return a property object
	 * 
	 * used index-1 for arrays!
	 * 
	 * @param pid
	 * @param index
	 * @return NULL if feature is not supported in the mgmt layer or upper
	 *         layer, otherwise the object
	 */
	public Object getProp(int pid, int index) {

		// The boxed Java type of the result varies by case (Integer, Byte or byte[]);
		// onConfiguration hands each value to the PID's PropTypeDef for encoding. A null result
		// means there is no value, and unknown PIDs are logged before null is returned.
		switch (pid) {
		case PID_MAC_ADDRESS:
			return getDeviceMacAddress();

		case PID_ROUTING_MULTICAST_ADDRESS:
		case PID_SYSTEM_SETUP_MULTICAST_ADDRESS:
			return EibNet.EIBNET_MULTICAST_GROUP;

		case PID_TTL:
			return 16;

		case PID_EIBNETIP_DEVICE_CAPABILITIES:
			// With bits 0 and 1 set, the property reads as 3.
			int cap = 0;

			// ===== Bit 0 =====
			cap |= 0x01;

			// === Bit 1 ====
			cap |= 0x02;

			return cap;

		case PID_EIBNETIP_DEVICE_STATE:
			// Reads 1 while the subclass reports program mode, and 0 otherwise.
			return getEibProgramMode() ? 1 : 0;

		case PID_EIBNETIP_ROUTING_CAPABILITIES:
		case PID_PRIORITY_FIFO_ENABLED:
			return 0;

		// The four counters return null; onConfiguration logs an error for each element but still
		// passes the null on to toBytes.
		case PID_QUEUE_OVERFLOW_TO_IP:
			// TODO stat/debug counter ...
			return null;
		case PID_QUEUE_OVERFLOW_TO_KNX:
			// TODO stat/debug counter ...
			return null;
		case PID_MSG_TRANSMIT_TO_IP:
			// TODO stat/debug counter ...
			return null;
		case PID_MSG_TRANSMIT_TO_KNX:
			// TODO stat/debug counter ...
			return null;

		case PID_FRIENDLY_NAME:
			String name = getDeviceFriendlyName();
			// index is 1-based, so element n is character n-1. Past the end of the name, for a
			// null name or for index 0, the slot reads 0, so the name "Gw" read over 30 elements
			// yields 'G', 'w' and 28 zeros.
			if (name != null && index > 0 && name.length() >= index) {
				char ch = name.charAt(index - 1);
				// Control characters below 32 and anything above 255 are sent as '?'; every other
				// character is cast to a single byte.
				if (ch > 255 || ch < 32)
					ch = '?'; // check ASCII
				return (byte) ch;
			}

			return 0;

		case PID_ROUTING_BUSY_WAIT_TIME:
			return 100; // in msec

		case PID_IP_ASSIGNMENT_METHOD:
			return 1;

		case PID_IP_CAPABILITIES:
			// 0: Manual
			// 1: BOOTP (back compat)
			// 2: DHCP
			return 0x06;

		case PID_CURRENT_IP_ASSIGNMENT_METHOD:
			// TODO get and set and update ...
			// 0: Manual
			return 0;

		/**
		 * MAYBE TO IMPLEMENT setProp for the set-methods!!!
		 */
		case PID_ADDITIONAL_INDIVIDUAL_ADDRESSES:
		case PID_CURRENT_IP_ADDRESS:
		case PID_CURRENT_SUBNET_MASK:
		case PID_CURRENT_DEFAULT_GATEWAY:
		case PID_IP_ADDRESS:
		case PID_SUBNET_MASK:
		case PID_DEFAULT_GATEWAY:
		case PID_DHCP_BOOTP_SERVER:
			// These settable addresses have no value source here and read as null.
			return null;

		case PID_PROJECT_INSTALLATION_ID:
			int id = getProjectInstallationId();
			// A negative ID from the subclass is reported as 0.
			if (id < 0)
				id = 0;

			return id;

		case PID_KNX_INDIVIDUAL_ADDRESS:
			EibAddr addr = getEibPhysicalAddress();
			// Returns the raw address value when the subclass knows one, and 0 otherwise.
			if (addr != null)
				return addr.getAddress();

			return 0;

		default:
			break;
		}

		log.info("Requested unknown property: PID=" + pid + ", index=" + index
				+ "! Maybe KNX/NetIP protocol has new version!");
		return null;
	}

	/**
	 * not implemented yet
	 * 
	 * @param pid
	 * @param index
	 * @param value
	 * @return
	 */
	public boolean setProp(int pid, int index, Object value) {
		// Refuses every write, so onConfiguration answers a write with E_ReadOnly at its first
		// element; a subclass can override this to accept values.
		return false;
	}

	/**
	 * return the upper layer property value
	 * 
	 * @return
	 */
	abstract String getDeviceFriendlyName();

	/**
	 * return the mac-address
	 * 
	 * @return
	 */
	abstract byte[] getDeviceMacAddress();

	/**
	 * return the project installation id
	 * 
	 * @return
	 */
	abstract int getProjectInstallationId();

	/**
	 * get the physical eib address of the local gateway
	 * 
	 * @return
	 */
	abstract EibAddr getEibPhysicalAddress();

	/**
	 * are we in program mode?
	 * 
	 */
	abstract boolean getEibProgramMode();

	/**
	 * handling of management requests
	 * 
	 */
	CEmiPayload onConfiguration(CEmiPayload req) {

		// The initial value is always replaced in the switch below; unsupported service codes are
		// logged and get no reply (null).
		boolean read = true;

		switch (req.emi) {
		case CEmiPayload.EMI_M_PropRead_req:
			read = true;
			break;
		case CEmiPayload.EMI_M_PropWrite_req:
			read = false;
			break;
		default:
			log.error("onConfiguration: case " + req + " Not Implemented Yet!");
			return null;
		}

		// get the property
		M_Prop prop = (M_Prop) req.data;

		// The cast above requires req.data to hold an M_Prop for both read and write requests.
		int iot = prop.getInterfaceObjectType();
		int pid = prop.getPropertyID();
		int index = prop.getStartIndex();

		// special handling for "number of elements" (pid1index0)
		if (pid == 1)
			if (prop.getNumberOfElements() == 1) {
				// For PID 1 with one element, the start index is taken as the PID and the index
				// becomes 1. A request with PID 1, start index 0x4C and count 1 is therefore
				// processed as element 1 of PID_FRIENDLY_NAME.
				pid = prop.getStartIndex();
				index = 1;
			}

		// -- notify not implemented error -- //
		PropTypeDef propDef = getPropTypeDef(pid);
		if (propDef == null) {
			log.warn("onConfiguration: " + "requested unknown IOT="
					+ Util.toHexDec(iot) + ", PID=" + Util.toHexDec(pid)
					+ ", read=" + read);
			
			return M_Prop.makeErrCon(req, M_Prop.E_UnspecifiedError);
		}

		// -- request "number of elements" (pid1index0) -- //
		if (index == 0) {
			// An index-0 request asks for the array length, and only a read of exactly one element
			// is accepted.
			if (!read) {
				log.warn("onConfiguration: "
						+ "'number of elements' is read/only! " + "IOT="
						+ Util.toHexDec(iot) + ", PID=" + Util.toHexDec(pid)
						+ ", read=" + read);
				return M_Prop.makeErrCon(req, M_Prop.E_ReadOnly);
			}
			if (prop.getNumberOfElements() != 1) {
				log.warn("onConfiguration: "
						+ "Invalid request! This must be 1! " + "IOT="
						+ Util.toHexDec(iot) + ", PID=" + Util.toHexDec(pid)
						+ ", read=" + read);
				return M_Prop.makeErrCon(req, M_Prop.E_PropIndexRangeError);
			}

			// return array length
			int size = getPropArraySize(pid);
			// The length is sent as two big-endian bytes, so the friendly name's 30 becomes {0x00,
			// 0x1E}.
			return M_Prop.makeCon(req, new byte[] { (byte) ((size >> 8) & 0xFF),
					(byte) ((size) & 0xFF) });
		}

		// -- setup byte array -- //
		byte[] data = prop.data;
		// A read builds a fresh buffer of element size times count; a write decodes straight from
		// the incoming prop.data.
		if (read) {
			data = new byte[propDef.getSize() * prop.getNumberOfElements()];
		}

		int byteoffset = 0;
		Object value = null;

		// Element i sits at byteoffset i times the type size and maps to property index start+i.
		// With a 1-byte type, start index 1 and count 10, offsets 0..9 carry indices 1..10.
		for (int idx = 0; idx < prop.getNumberOfElements(); idx++) {
			// -- get properties -- //
			if (read) {
				value = getProp(pid, index + idx);
				if (value == null) {
					log.error("getProp( IOT=" + Util.toHexDec(iot) + ", PID="
							+ Util.toHexDec(pid) + " idx=" + (index + idx)
							+ " )= NULL -> Not Implemented in Upper Layer!");
				} else {
					log.info("getProp( IOT=" + Util.toHexDec(iot) + ", PID="
							+ Util.toHexDec(pid) + " idx=" + (index + idx)
							+ " )=" + value);
				}

				// put it into the array
				propDef.toBytes(value, data, byteoffset);
			}

			// -- set properties -- //
			else {
				value = propDef.fromBytes(data, byteoffset);

				// The first refused element ends the request with E_ReadOnly; any elements before
				// it have already gone through setProp.
				if (!setProp(pid, index + idx, value)) {
					log.warn("setProp( IOT=" + Util.toHexDec(iot) + ", PID="
							+ Util.toHexDec(pid) + " idx=" + (index + idx)
							+ " value=" + value + " ) FAILS!!!");
					return M_Prop.makeErrCon(req, M_Prop.E_ReadOnly);
				} else {
					log.info("setProp( IOT=" + Util.toHexDec(iot) + ", PID="
							+ Util.toHexDec(pid) + " idx=" + (index + idx)
							+ " value=" + value + " ) DONE!");
				}
			}

			byteoffset += propDef.getSize();
		}

		// return from status
		if (read) {
			return M_Prop.makeCon(req, data);
		} else {
			// A successful write is confirmed without payload data; a write of zero elements skips
			// the loop and also reaches this confirmation.
			return M_Prop.makeCon(req, null);
		}
	}

}
