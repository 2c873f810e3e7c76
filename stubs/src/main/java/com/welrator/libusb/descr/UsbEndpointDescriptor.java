/*
 * Stand-in for the maker's libusb wrapper: an endpoint; bit 7 of the address marks IN.
 */
package com.welrator.libusb.descr;

public class UsbEndpointDescriptor {

	private final int address;

	public UsbEndpointDescriptor(int address) {
		this.address = address;
	}

	public boolean canRead() {
		return (address & 0x80) != 0;
	}

	public boolean canWrite() {
		return (address & 0x80) == 0;
	}

	public String toString() {
		return "EP[0x" + Integer.toHexString(address) + (canRead() ? " IN]" : " OUT]");
	}
}
