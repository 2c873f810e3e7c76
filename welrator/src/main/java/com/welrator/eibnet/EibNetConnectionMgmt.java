/*
 * Adds device-management property access to a connection, keyed by property IDs. The static Helper
 * maps each property ID declared here to a data type and an element count, and gives null and -1
 * for any other ID. getProp and setProp read or write one element of a property at an index, with
 * setProp reporting success as a boolean. The two Helper switches list the same IDs, so a new ID
 * has to be added to both tables to give a type and a count.
 */
package com.welrator.eibnet;

import com.welrator.eibbus.spi.emi.PropTypeDef;

public interface EibNetConnectionMgmt extends EibNetConnection
{
	/**
	 * IDs run from 51 to 76 and then jump to 78; no constant is declared for 77, so both Helper
	 * lookups treat 77 as unknown (null type, size -1).
	 */
	public final static int PID_PROJECT_INSTALLATION_ID = 51;
	public final static int PID_KNX_INDIVIDUAL_ADDRESS = 52;
	public final static int PID_ADDITIONAL_INDIVIDUAL_ADDRESSES = 53;
	public final static int PID_CURRENT_IP_ASSIGNMENT_METHOD = 54;
	public final static int PID_IP_ASSIGNMENT_METHOD = 55;
	public final static int PID_IP_CAPABILITIES = 56;
	public final static int PID_CURRENT_IP_ADDRESS = 57;
	public final static int PID_CURRENT_SUBNET_MASK = 58;
	public final static int PID_CURRENT_DEFAULT_GATEWAY = 59;
	public final static int PID_IP_ADDRESS = 60;
	public final static int PID_SUBNET_MASK = 61;
	public final static int PID_DEFAULT_GATEWAY = 62;
	public final static int PID_DHCP_BOOTP_SERVER = 63;
	/**
	 * The only ID mapped to PDT_GENERIC_06; the address, mask, gateway, server and multicast
	 * address IDs all map to PDT_GENERIC_04.
	 */
	public final static int PID_MAC_ADDRESS = 64;
	public final static int PID_SYSTEM_SETUP_MULTICAST_ADDRESS = 65;
	public final static int PID_ROUTING_MULTICAST_ADDRESS = 66;
	public final static int PID_TTL = 67;
	public final static int PID_EIBNETIP_DEVICE_CAPABILITIES = 68;
	public final static int PID_EIBNETIP_DEVICE_STATE = 69;
	public final static int PID_EIBNETIP_ROUTING_CAPABILITIES = 70;
	public final static int PID_PRIORITY_FIFO_ENABLED = 71;
	public final static int PID_QUEUE_OVERFLOW_TO_IP = 72;
	public final static int PID_QUEUE_OVERFLOW_TO_KNX = 73;
	public final static int PID_MSG_TRANSMIT_TO_IP = 74;
	public final static int PID_MSG_TRANSMIT_TO_KNX = 75;
	public final static int PID_FRIENDLY_NAME = 76;
	public final static int PID_ROUTING_BUSY_WAIT_TIME = 78;

	/**
	 * Static tables that implementations can call to answer the instance lookups; no state is
	 * held, so calls from any thread see the same answers.
	 */
	public static class Helper
	{
		/**
		 * Picks the type with a switch on the ID. There is no default branch, so an ID without a
		 * case, for example 0 or 77, returns null and callers must check before use.
		 */
		public static PropTypeDef getPropTypeDef(int pid)
		{
			PropTypeDef def = null;
		    switch(pid) {
				case PID_PROJECT_INSTALLATION_ID:
					def = PropTypeDef.PDT_UNSIGNED_SHORT;
					break;
				case PID_KNX_INDIVIDUAL_ADDRESS:
					def = PropTypeDef.PDT_UNSIGNED_SHORT;
					break;
				case PID_ADDITIONAL_INDIVIDUAL_ADDRESSES:
					def = PropTypeDef.PDT_UNSIGNED_SHORT;
					break;
				case PID_CURRENT_IP_ASSIGNMENT_METHOD:
					def = PropTypeDef.PDT_UNSIGNED_BYTE;
					break;
				case PID_IP_ASSIGNMENT_METHOD:
					def = PropTypeDef.PDT_UNSIGNED_BYTE;
					break;
				case PID_IP_CAPABILITIES:
					def = PropTypeDef.PDT_UNSIGNED_BYTE;
					break;
				case PID_CURRENT_IP_ADDRESS:
					def = PropTypeDef.PDT_GENERIC_04;
					break;
				case PID_CURRENT_SUBNET_MASK:
					def = PropTypeDef.PDT_GENERIC_04;
					break;
				case PID_CURRENT_DEFAULT_GATEWAY:
					def = PropTypeDef.PDT_GENERIC_04;
					break;
				case PID_IP_ADDRESS:
					def = PropTypeDef.PDT_GENERIC_04;
					break;
				case PID_SUBNET_MASK:
					def = PropTypeDef.PDT_GENERIC_04;
					break;
				case PID_DEFAULT_GATEWAY:
					def = PropTypeDef.PDT_GENERIC_04;
					break;
				case PID_DHCP_BOOTP_SERVER:
					def = PropTypeDef.PDT_GENERIC_04;
					break;
				case PID_MAC_ADDRESS:
					def = PropTypeDef.PDT_GENERIC_06;
					break;
				case PID_SYSTEM_SETUP_MULTICAST_ADDRESS:
					def = PropTypeDef.PDT_GENERIC_04;
					break;
				case PID_ROUTING_MULTICAST_ADDRESS:
					def = PropTypeDef.PDT_GENERIC_04;
					break;
				case PID_TTL:
					def = PropTypeDef.PDT_UNSIGNED_BYTE;
					break;
				case PID_EIBNETIP_DEVICE_CAPABILITIES:
					def = PropTypeDef.PDT_UNSIGNED_SHORT;
					break;
				case PID_EIBNETIP_DEVICE_STATE:
					def = PropTypeDef.PDT_UNSIGNED_BYTE;
					break;
				case PID_EIBNETIP_ROUTING_CAPABILITIES:
					def = PropTypeDef.PDT_UNSIGNED_BYTE;
					break;
				case PID_PRIORITY_FIFO_ENABLED:
					def = PropTypeDef.PDT_UNSIGNED_BYTE;
					break;
				case PID_QUEUE_OVERFLOW_TO_IP:
					def = PropTypeDef.PDT_UNSIGNED_SHORT;
					break;
				case PID_QUEUE_OVERFLOW_TO_KNX:
					def = PropTypeDef.PDT_UNSIGNED_SHORT;
					break;
				case PID_MSG_TRANSMIT_TO_IP:
					def = PropTypeDef.PDT_UNSIGNED_INT;
					break;
				case PID_MSG_TRANSMIT_TO_KNX:
					def = PropTypeDef.PDT_UNSIGNED_INT;
					break;
				// Typed as unsigned bytes, one per element; getPropArraySize gives 30 elements for
				// this ID.
				case PID_FRIENDLY_NAME:
					def = PropTypeDef.PDT_UNSIGNED_BYTE;
					break;
				case PID_ROUTING_BUSY_WAIT_TIME:
					def = PropTypeDef.PDT_UNSIGNED_SHORT;
					break;
			}
			return def;
		}

		/**
		 * Returns 1 for most listed IDs, 0 for the additional individual addresses, 30 for the
		 * friendly name, and -1 for any ID without a case.
		 */
		public static int getPropArraySize(int pid)
		{
			// -1 is the not-found result and has to stay apart from 0, which is a real answer for
			// one listed ID.
			int def = -1;
		    switch(pid) {
				case PID_PROJECT_INSTALLATION_ID:
					def = 1;
					break;
				case PID_KNX_INDIVIDUAL_ADDRESS:
					def = 1;
					break;
				// The only listed ID whose count is 0 rather than a positive number.
				case PID_ADDITIONAL_INDIVIDUAL_ADDRESSES:
					def = 0;
					break;
				case PID_CURRENT_IP_ASSIGNMENT_METHOD:
					def = 1;
					break;
				case PID_IP_ASSIGNMENT_METHOD:
					def = 1;
					break;
				case PID_IP_CAPABILITIES:
					def = 1;
					break;
				case PID_CURRENT_IP_ADDRESS:
					def = 1;
					break;
				case PID_CURRENT_SUBNET_MASK:
					def = 1;
					break;
				case PID_CURRENT_DEFAULT_GATEWAY:
					def = 1;
					break;
				case PID_IP_ADDRESS:
					def = 1;
					break;
				case PID_SUBNET_MASK:
					def = 1;
					break;
				case PID_DEFAULT_GATEWAY:
					def = 1;
					break;
				case PID_DHCP_BOOTP_SERVER:
					def = 1;
					break;
				case PID_MAC_ADDRESS:
					def = 1;
					break;
				case PID_SYSTEM_SETUP_MULTICAST_ADDRESS:
					def = 1;
					break;
				case PID_ROUTING_MULTICAST_ADDRESS:
					def = 1;
					break;
				case PID_TTL:
					def = 1;
					break;
				case PID_EIBNETIP_DEVICE_CAPABILITIES:
					def = 1;
					break;
				case PID_EIBNETIP_DEVICE_STATE:
					def = 1;
					break;
				case PID_EIBNETIP_ROUTING_CAPABILITIES:
					def = 1;
					break;
				case PID_PRIORITY_FIFO_ENABLED:
					def = 1;
					break;
				case PID_QUEUE_OVERFLOW_TO_IP:
					def = 1;
					break;
				case PID_QUEUE_OVERFLOW_TO_KNX:
					def = 1;
					break;
				case PID_MSG_TRANSMIT_TO_IP:
					def = 1;
					break;
				case PID_MSG_TRANSMIT_TO_KNX:
					def = 1;
					break;
				// Matches the unsigned-byte type given to this ID, giving a 30-element byte array.
				case PID_FRIENDLY_NAME:
					def = 30;
					break;
				case PID_ROUTING_BUSY_WAIT_TIME:
					def = 1;
					break;
			}
			return def;
		}
	}

	/**
	 * Instance counterparts of the Helper lookups, answered per connection.
	 */
	public PropTypeDef getPropTypeDef(int pid);
	public int getPropArraySize(int pid);
	/**
	 * In the server helper, the device-state ID is handled there and every other ID is passed on
	 * to the superclass.
	 */
	public Object getProp(int pid, int idx);
	public boolean setProp(int pid, int idx, Object p);
}
