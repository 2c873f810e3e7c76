/*
 * Stand-in for the maker's libusb wrapper: the bus holds one simulated KNX/USB HID device.
 */
package com.welrator.libusb;

import com.welrator.libusb.descr.UsbInterfaceDescriptor;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;

public class Usb {

	/** Vendor/product of the simulated device: a pair of the KNX/USB driver's table. */
	public static final short SIM_VENDOR = (short) 0x0e77, SIM_PRODUCT = (short) 0x0104;

	private final UsbDevice device = new UsbDevice("/dev/bus/usb/001/002");

	public void refresh() {
	}

	public Enumeration findDevices(short idVendor, short idProduct) {
		if (idVendor == SIM_VENDOR && idProduct == SIM_PRODUCT)
			return Collections.enumeration(Collections.singletonList(device));
		return Collections.enumeration(Collections.emptyList());
	}

	public UsbConnection connect(UsbInterfaceDescriptor iface, boolean reset) throws IOException {
		if (iface == null)
			throw new IOException("No interface!");
		return new UsbConnection(iface.getUsbInterface().getUsbConfigDescriptor().getUsbDevice(), reset);
	}
}
