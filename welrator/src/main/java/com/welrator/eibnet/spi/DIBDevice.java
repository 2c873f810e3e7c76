/*
 * Models the device information block as a fixed-layout payload: medium and status bytes, two
 * 16-bit values, then serial number, routing multicast, MAC and friendly-name byte arrays of 6, 4,
 * 6 and 30 bytes. The setters keep every array at its declared length by zeroing it and copying in
 * at most that many bytes, so the layout in Definition stays valid. The friendly name is kept as
 * zero-terminated single-byte characters.
 */
package com.welrator.eibnet.spi;

import com.welrator.eibbus.EibAddr;
import com.welrator.payload.FieldByteArray;
import com.welrator.payload.FieldUInt16;
import com.welrator.payload.FieldUInt8;
import com.welrator.payload.Payload;
import com.welrator.payload.PayloadDef;
import com.welrator.payload.PayloadMemberDef;

public class DIBDevice extends EibNetPayloadBase {
	public static final int KNXMEDIUM_TP1     = 0x02;
	public static final int KNXMEDIUM_PL110   = 0x04;
	public static final int KNXMEDIUM_RF      = 0x10;
	public static final int KNXMEDIUM_KNXIP   = 0x20;
	
	public int knxMedium;
	public int deviceStatus;
	public int eibPhysicalAddress;
	public int projectInstallationId;
	/**
	 * Sized to match the FieldByteArray lengths in Definition; the setters never replace these
	 * arrays, only overwrite their contents.
	 */
	public byte[] eibNetDeviceSerialNumber = new byte[6];
	public byte[] eibNetDeviceRoutingMulticastAddress = new byte[4];
	public byte[] eibNetDeviceMacMulticastAddress = new byte[6];
	public byte[] deviceFriendlyName = new byte[30];

	
	protected static class Definition extends PayloadDef {
		protected Definition() {
			super("Device", DIBDevice.class, new PayloadMemberDef[] {
				new FieldUInt8("knxMedium"),
				new FieldUInt8("deviceStatus"),
				new FieldUInt16("eibPhysicalAddress"),
				new FieldUInt16("projectInstallationId"),
				new FieldByteArray("eibNetDeviceSerialNumber", 6),
				new FieldByteArray("eibNetDeviceRoutingMulticastAddress", 4),
				new FieldByteArray("eibNetDeviceMacMulticastAddress", 6),
				new FieldByteArray("deviceFriendlyName", 30)
			});
		}
		
		public Payload newPayload() {
			return new DIBDevice();
		}
	}
	
	public static final PayloadDef def = new Definition();
	
	public PayloadDef getDef() {
		return def;
	}
	
	public int getKnxMedium() {
		return knxMedium;
	}
	public void setKnxMedium(int knxMedium) {
		this.knxMedium = knxMedium;
	}
	
	public int getDeviceStatus() {
		return deviceStatus;
	}
	public void setDeviceStatus(boolean progModeEnabled) {
		if (progModeEnabled) {
			// Only program mode is encoded: status 1 when enabled, 0 otherwise.
			deviceStatus = 1;
		}
		else {
			deviceStatus = 0;
		}
	}
	
	public EibAddr getEibPhysicalAddress() {
		// Builds a new EibAddr from the stored 16-bit value on each call.
		return new EibAddr(false, eibPhysicalAddress);
	}
	public void setEibPhysicalAddress(EibAddr eibPhysicalAddress) {
		if (eibPhysicalAddress==null) {
			// A null address is stored as 0.
			this.eibPhysicalAddress = 0;
		}
		else {
			// Group addresses are rejected with IllegalArgumentException.
			if (eibPhysicalAddress.isGroupAddress()) {
				throw new IllegalArgumentException("eibPhysicalAddress is not physical address!");
			}
			this.eibPhysicalAddress = eibPhysicalAddress.getAddress();
		}
	}
	
	public int getProjectInstallationId() {
		return projectInstallationId;
	}
	public void setProjectInstallationId(int projectInstallationId) {
		this.projectInstallationId = projectInstallationId;
	}
	
	public byte[] getEibNetDeviceSerialNumber() {
		// Returns the internal array itself, so writes to the result change the payload; the other
		// array getters do the same.
		return eibNetDeviceSerialNumber;	
	}
	public void setEibNetDeviceSerialNumber(byte[] eibNetDeviceSerialNumber) {
		// Zeroes first so that shorter or null input leaves no old bytes, and longer input is cut,
		// e.g. 8 bytes in keeps only the first 6.
		for (int i=0; i<this.eibNetDeviceSerialNumber.length; i++) this.eibNetDeviceSerialNumber[i] = 0;
		if (eibNetDeviceSerialNumber==null) return;
		
		System.arraycopy(eibNetDeviceSerialNumber, 0, this.eibNetDeviceSerialNumber, 0, Math.min(this.eibNetDeviceSerialNumber.length, eibNetDeviceSerialNumber.length));
	}
	
	public byte[] getEibNetDeviceRoutingMulticastAddress() {
		return eibNetDeviceRoutingMulticastAddress;
	}
	public void setEibNetDeviceRoutingMulticastAddress(byte[] eibNetDeviceRoutingMulticastAddress) {
		for (int i=0; i<this.eibNetDeviceRoutingMulticastAddress.length; i++) this.eibNetDeviceRoutingMulticastAddress[i] = 0;
		if (eibNetDeviceRoutingMulticastAddress==null) return;
		
		System.arraycopy(eibNetDeviceRoutingMulticastAddress, 0, this.eibNetDeviceRoutingMulticastAddress, 0, Math.min(this.eibNetDeviceRoutingMulticastAddress.length, eibNetDeviceRoutingMulticastAddress.length));
	}	
	
	public byte[] getEibNetDeviceMacMulticastAddress() {
		return eibNetDeviceMacMulticastAddress;
	}
	public void setEibNetDeviceMacMulticastAddress(byte[] eibNetDeviceMacMulticastAddress) {
		for (int i=0; i<this.eibNetDeviceMacMulticastAddress.length; i++) this.eibNetDeviceMacMulticastAddress[i] = 0;
		if (eibNetDeviceMacMulticastAddress==null) return;
		
		System.arraycopy(eibNetDeviceMacMulticastAddress, 0, this.eibNetDeviceMacMulticastAddress, 0, Math.min(this.eibNetDeviceMacMulticastAddress.length, eibNetDeviceMacMulticastAddress.length));
	}	
	
	public String getDeviceFriendlyName() {
		StringBuilder sb = new StringBuilder();
		// Stops at the first zero byte or at the array end, mapping each byte to the char with the
		// same unsigned value.
		for (int i=0; i<deviceFriendlyName.length && deviceFriendlyName[i]!=0; i++) {
			sb.append((char)(deviceFriendlyName[i] & 0xFF));
		}
		return sb.toString();
	}
	public void setDeviceFriendlyName(String deviceFriendlyName) {
		if (deviceFriendlyName==null) deviceFriendlyName = "";
		// Fills at most 29 characters and pads with zeros; chars below 0x20 or above 0xFF become
		// '?'. Example: "Lamp" gives four bytes and then 26 zeros.
		for (int i=0; i<this.deviceFriendlyName.length-1; i++) {
			char ch = 0;
			if (deviceFriendlyName.length()>i) {
				ch = deviceFriendlyName.charAt(i);
				if (ch>0xFF || ch<0x20) {
					ch = '?';
				}
			}
			this.deviceFriendlyName[i] = (byte)ch;
		}
		// The last byte is always 0, so getDeviceFriendlyName always finds a terminator.
		this.deviceFriendlyName[this.deviceFriendlyName.length-1] = 0;
	}
}
